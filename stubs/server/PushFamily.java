package server;

import org.json.JSONObject;

/**
 * /push/: the push SDK's report server. push/report keeps the event the app reports for a push
 * message (arrived, shown, clicked) in the store.
 * push/report (JSON { eventType, messageId, pushType, mcChannel, s_id, t_id, sign ... }) -> { retCode }
 */
public class PushFamily extends Family {

    public PushFamily(Store store) {
        super(store);
    }

    @Override
    protected Answer answer(Request request) throws Exception {
        if (!"push/report".equals(request.action)) {
            return null;
        }
        JSONObject report = request.json();
        String messageId = report.optString("messageId");
        if (messageId.length() == 0) {
            return Answer.error(400, "no message id");
        }
        synchronized (store) {
            store.pushReports.add(new String[]{messageId, report.optString("eventType"), report.optString("pushType")});
        }
        return Answer.json(ok());
    }
}
