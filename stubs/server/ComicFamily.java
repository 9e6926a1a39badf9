package server;

import org.json.JSONObject;

/**
 * /comic/...: comics.
 * comicDetail?comicId= -> { code: 0, comicId, title, author, intro, sectionCount }
 */
public class ComicFamily extends Family {

    public ComicFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if ("comicDetail".equals(request.action)) {
            Store.Comic comic = store.comics.get(request.longParam("comicId", -1));
            if (comic == null) {
                return Answer.error(404, "no comic " + request.param("comicId", ""));
            }
            return Answer.json(new JSONObject().put("code", 0).put("comicId", comic.id).put("title", comic.title)
                    .put("author", comic.author).put("intro", comic.intro).put("sectionCount", comic.sectionCount));
        }
        return null;
    }
}
