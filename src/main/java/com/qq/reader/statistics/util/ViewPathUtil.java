/*
 * Turns a view's place in the window hierarchy into text paths for statistics. buildPath,
 * buildWindowPath and buildPathUntil climb from a view through its ViewGroup parents, and for each
 * (parent, child) pair buildElement produces one segment such as "TextView[c:2]#title/". Each
 * segment is prepended, so the finished path reads from top to leaf. The segment index comes from
 * the adapter position, the pager page, a style hash of the subtree or the plain child index,
 * chosen by the parent's type. The static StringBuilders are shared scratch buffers cleared at
 * each use, so their users copy results out with toString.
 */
package com.qq.reader.statistics.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qq.reader.statistics.StatManager;
import com.qq.reader.statistics.entity.ElementInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ViewPathUtil {

    // key of view tag to save type
    private static int tagKey = -1;

    /**
     * Sets the key that the adapter and RecyclerView helpers pass to View.getTag; when a child
     * carries a tag under it, the tag's class name replaces the adapter view type. Until this is
     * called the key stays -1.
     */
    public static void setTagKey(int id) {
        tagKey = id;
    }

    /**
     * Scratch buffers for buildElement. The local builders in buildPath and the parameters of
     * appendElementWithIds share these names but are separate objects.
     */
    private final static StringBuilder classBuilder = new StringBuilder();
    private final static StringBuilder idBuilder = new StringBuilder();
    /**
     * Scratch buffers for styleHash and formatElement, cleared at the start of each call.
     */
    private final static StringBuilder styleBuilder = new StringBuilder();
    private final static StringBuilder indexBuilder = new StringBuilder();


    // 类型标记，c:普通index s:列表item类型或样式匹配 h:ListView头部index f:ListView尾部index
    private final static String[] TYPE_TAGS = new String[]{"c", "s", "h", "f"};

    /**
     * generate array of elements to current view of app behaviour .
     *
     * @param view    current view
     * @param nameMap map of view name
     * @return elements of path
     */
    public static ElementInfo buildPath(String baseName, View view, SparseArray<NamedRef> nameMap
    ) throws Exception {

        long time = System.currentTimeMillis();
        // Segments below the nearest custom-named ancestor go to elementBuilder; from that
        // ancestor upward, everything goes to idBuilder (see appendElementWithIds).
        final StringBuilder elementBuilder = new StringBuilder();
        final StringBuilder idBuilder = new StringBuilder();
        View node = view;
        ViewParent parent = node.getParent();
        // Climbing stops once the node is the activity's content frame, so no segment for content
        // or anything above it is ever added.
        while (parent instanceof ViewGroup && node.getId() != android.R.id.content) {
            ViewGroup group = (ViewGroup) parent;

            // node == view marks the first segment, the only one that may use a style hash instead
            // of a child index.
            appendElementWithIds(elementBuilder, idBuilder, group, node, node == view, nameMap);


            // When the group's parent is not a View, the group is the window root: it becomes node
            // and climbing ends.
            if (group.getParent() instanceof View) {
                node = group;
                parent = node.getParent();
            } else {
                node = group;
                break;
            }
        }

        // baseName and "/" are prefixed even when idBuilder is empty, so baseName "Main" alone
        // gives "Main/".
        idBuilder.insert(0, "/").insert(0, baseName);


        // elementBuilder is empty when the view had no ViewGroup parent, was itself the content
        // frame, or its own segment already went to idBuilder. The topmost node reached is then
        // described by class name plus subtree style hash, for example "FrameLayout[s:<32 hex
        // chars>]", or "FrameLayout[s:]" for a node without children.
        if (TextUtils.isEmpty(elementBuilder)) {
            elementBuilder
                    .append(classNameOf(node))
                    .append(formatElement(1, styleHash(node), null))
            ;
        }

        Logger2.log("PathUtil", "generatePathArray: cost " + (System.currentTimeMillis() - time) + "ms");
        // The third value is "window_flag" for views outside an activity window, otherwise null;
        // childPosition gives the view's own slot in its parent, or -10086.
        return new ElementInfo(elementBuilder.toString(), idBuilder.toString(), isFloatingWindow(view) ? "window_flag" : null, childPosition(view));
    }

    private static String buildPathUntil(View node, View parentView,
                                         SparseArray<NamedRef> map) throws Exception {
        // Works like buildPath, but without the id split and never with a style hash. Climbing
        // stops once node reaches parentView, so parentView's own segment is left out and the path
        // runs from its child down to the starting node.
        final StringBuilder path = new StringBuilder();
        ViewParent parent = node.getParent();
        while (parent instanceof ViewGroup && node.getId() != android.R.id.content && node != parentView) {
            ViewGroup group = (ViewGroup) parent;
            appendElement(path, group, node, false, map);
            if (group.getParent() instanceof View) {
                node = group;
                parent = node.getParent();
            } else {
                break;
            }
        }
        return path.toString();
    }

    /**
     * generate item of path element
     *
     * @param builder class name to prepend
     * @param group   the parent of target view
     * @param target  target view
     */
    private static void appendElement(final StringBuilder builder,
                                      final ViewGroup group,
                                      final View target, boolean isActivityPath,
                                      final SparseArray<NamedRef> nameMap) throws Exception {

        final String[] ret = buildElement(group, target, isActivityPath, nameMap);
        String classPath = ret[0];
        String idPath = ret[1];
        if (TextUtils.isEmpty(classPath)) {
            throw new Exception("build view element error");
        }

        // idPath goes in front of classPath, so a named segment reads "name/Class[c:0]/" and
        // earlier, deeper segments stay to its right.
        builder.insert(0, classPath).insert(0, idPath);

    }

    private static void appendElementWithIds(final StringBuilder classBuilder,
                                             final StringBuilder idBuilder,
                                             final ViewGroup group,
                                             final View target, boolean isActivityPath,
                                             final SparseArray<NamedRef> nameMap) throws Exception {

        final String[] ret = buildElement(group, target, isActivityPath, nameMap);
        String classPath = ret[0];
        String idPath = ret[1];
        if (TextUtils.isEmpty(classPath)) {
            throw new Exception("build view element error");
        }

        // The first segment with a custom id starts idBuilder, and every later, higher segment
        // follows it there whatever its own id; until then segments go to classBuilder. Example,
        // climbing from a button: "Button[c:0]/" goes to classBuilder, a parent named card adds
        // "card/LinearLayout[c:0]/" to idBuilder, and all ancestors above join idBuilder too.
        if (!TextUtils.isEmpty(idPath) && TextUtils.isEmpty(idBuilder)) {
            idBuilder.insert(0, classPath).insert(0, idPath);
        } else if (!TextUtils.isEmpty(idBuilder)) {
            idBuilder.insert(0, classPath).insert(0, idPath);
        } else {
            classBuilder.insert(0, classPath).insert(0, idPath);
        }

    }

    private static String[] buildElement(final ViewGroup group,
                                         final View target, boolean isActivityPath,
                                         final SparseArray<NamedRef> nameMap) throws Exception {
        // Both scratch builders are reset here and copied out by toString at the end, before any
        // other call can reuse them.
        classBuilder.delete(0, classBuilder.length());
        idBuilder.delete(0, idBuilder.length());
        classBuilder.append(classNameOf(target));

        String elementIndex = null;
        // The parent's type picks the index form: AdapterView and RecyclerView give item-type
        // segments, while ViewPager and RankBaseViewPager give page segments. RankBaseViewPager is
        // matched by class name through reflection, which yields false if that class cannot be
        // loaded.
        if (group instanceof AdapterView) {
            elementIndex = adapterChildKey((AdapterView) group, target);
        } else if (group instanceof RecyclerView) {
            elementIndex = recyclerChildKey((RecyclerView) group, target)
            ;
        } else if (group instanceof ViewPager) {
            elementIndex = androidPagerChild((ViewPager) group, target);
        } else if (ReflectUtil.isInstanceOf(group, "com.qq.reader.widget.RankBaseViewPager")) {
            //根据类名判断是否属于自定义的Viewpager,如果属于自定义的父ViewGroup就用反射来获得对应的我们需要的Index值,拿到选中值
            elementIndex = rankPagerChild(group, target);
        }

        // The custom name comes from nameMap keyed by the view's hashCode and already ends in "/";
        // without one this is null.
        String id = customIdOf(nameMap, target);
        // 没有index 信息时，有自定义id用固定index，否则按父布局中的位置生成
        if (TextUtils.isEmpty(elementIndex)) {
            if (!TextUtils.isEmpty(id)) {
                // A named view gets the constant index "[c:0]", so its segment does not depend on
                // its position among siblings.
                elementIndex = formatElement(0, "0", resourceIdName(target));
            } else {
                elementIndex = buildIndexElement(group, target, isActivityPath);
            }
        }
        // Every class segment ends with "/", for example "TextView[c:2]#title/".
        classBuilder.append(elementIndex)
                .append("/");

        // id 标志
        if (!TextUtils.isEmpty(id)) {
            idBuilder.append(id);
        }
        return new String[]{classBuilder.toString(), idBuilder.toString()};
    }

    private static String buildIndexElement(final ViewGroup group,
                                            final View target, boolean isActivityPath) throws Exception {
        String index = null;
        int type = 0;
        // Only the first segment of a climb tries a style hash. For a leaf view or a childless
        // group styleHash returns "", and the child index is used instead, so the third child with
        // id title gives "[c:2]#title".
        if (isActivityPath) {
            index = styleHash(target);
            type = 1;
        }
        if (TextUtils.isEmpty(index)) {
            index = String.valueOf(indexInGroup(group, target));
            type = 0;
        }
        // Style segments omit the resource name; index segments append it when the view has a
        // resolvable id.
        if (type == 1) {
            return formatElement(type, index, null);
        } else {
            // 拼接resourceId name

            return formatElement(type, index, resourceIdName(target));
        }
    }

    private static String styleHash(View target) throws Exception {
        // Describes the whole subtree under target as one string and hashes it, so the value
        // changes only when the subtree's classes, nesting or resource ids change. Md5Util returns
        // "" for an empty description.
        styleBuilder.delete(0, styleBuilder.length());
        appendViewStyles(styleBuilder, new LinkedList<Integer>(), target);
        String ret = Md5Util.md5Hex(styleBuilder.toString(), "");
        return ret;
    }

    private static void appendViewStyles(StringBuilder builder,
                                         LinkedList<Integer> indexList,
                                         View view) throws Exception {
        long time = System.currentTimeMillis();
        // Depth-first walk that adds "Class-i-j-idName|" for each descendant, where i-j is the
        // route of child indices from the starting group; a null resource name is appended as the
        // text "null". A group holding TextView (id title) and a LinearLayout with one ImageView
        // yields "TextView-0-title|LinearLayout-1-null|ImageView-1-0-null|".
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, len = group.getChildCount(); i < len; i++) {
                View child = group.getChildAt(i);
                // indexList is shared along the recursion: pushed before descending and popped
                // after, so it always holds the route to the current child.
                indexList.addLast(i);

                builder.append(classNameOf(child))
                        .append(formatIndexList(indexList))
                        .append(resourceIdName(child))
                        .append("|");
                appendViewStyles(builder, indexList, child);
                indexList.removeLast();
            }

            // Logs once for every group visited, nested ones included.
            Logger2.log("PathUtil", "generateViewStyle: cost " + (System.currentTimeMillis() - time) + "ms");
        }
    }

    private static String formatIndexList(List<Integer> indexList) {

        // [1, 0] becomes "-1-0-"; an empty list gives "-".
        StringBuilder sb = new StringBuilder();
        for (Integer i : indexList) {
            sb.append("-")
                    .append(i);
        }
        sb.append("-");
        return sb.toString();
    }


    private static int indexInGroup(ViewGroup group, View child) throws Exception {

        // Counts the siblings before child; if child is absent, every counted child adds one to
        // the result.
        int index = 0;
        boolean isSwpiteRefresh = ReflectUtil.isInstanceOf(group, "com.qq.reader.common.widget.SwipeRefreshLayout");
        View toast = null;

        // For SwipeRefreshLayout the mTitleToastbar view is not counted, so children [header,
        // toastbar, list] give list index 1, not 2. If the field read fails, toast stays null and
        // nothing is skipped.
        if (isSwpiteRefresh) {
            try {
                toast = (View) ReflectUtil.getFieldValue(group, "mTitleToastbar");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0, N = group.getChildCount(); i < N; i++) {
            View view = group.getChildAt(i);
            if (view == child) {
                break;
            }
            if (isSwpiteRefresh && view == toast) {
                continue;
            }
            index++;
        }
        return index;
    }


    // 取view的自定义名称，以"/"结尾
    private static String customIdOf(SparseArray<NamedRef> nameMap, View node) throws Exception {
        // Without a name map, no view has a custom id.
        if (nameMap == null) {
            return null;
        }
        NamedRef named = nameMap.get(node.hashCode());
        String name = named != null ? named.name : null;
        // An empty or missing name counts as no custom id.
        return TextUtils.isEmpty(name) ? null : name + "/";

    }

    //处理Elemnets对应的path生成，关键在于获取到正确的Index,
    private static String rankPagerChild(ViewGroup group, View target) throws Exception {

        // Reads the pager's private mItems list by reflection; each record's position and object
        // fields identify a page and its backing object.
        List<Object> mItems = (List<Object>) ReflectUtil.getFieldValue(group, "mItems");

        String targetKey = null;
        for (int i = 0, N = mItems.size(); i < N; i++) {
            Object itemInfo = mItems.get(i);
            int tempIndex = (Integer) ReflectUtil.getFieldValue(itemInfo, "position");
            Object fragment = ReflectUtil.getFieldValue(itemInfo, "object");

            // The adapter comes from a reflective getAdapter call because the group is typed only
            // as ViewGroup.
            Object args = ReflectUtil.callMethod(group, "getAdapter");
            PagerAdapter adapter = (PagerAdapter) args;
            int adapterCount = adapter.getCount();

            // 获取有效值index
            if (adapter.isViewFromObject(target, fragment)) {
                // A page backed by a Fragment is reported to StatManager as resumed and gets index
                // "0". Other pages use position modulo the adapter count, so position 7 with 3
                // pages gives "1".
                if (fragment instanceof Fragment || fragment instanceof android.support.v4.app.Fragment) {
                    StatManager.getInstance().onPageResume(fragment);
                    targetKey = "0";

                } else if (ReflectUtil.isInstanceOf(fragment, "com.qq.reader.module.bookstore.qweb.SlipedFragmentStatePagerAdapter$ItemInfo")) {
                    Object itemFragment = ReflectUtil.getFieldValue(fragment, "fragment");
                    // A SlipedFragmentStatePagerAdapter$ItemInfo wrapper is unwrapped through its
                    // fragment field before being reported.
                    StatManager.getInstance().onPageResume(itemFragment);
                    targetKey = "0";
                } else {
                    targetKey = String.valueOf(tempIndex % adapterCount);
                }
                break;
            }
        }

        // No page matched target, so there is no index and building the path fails.
        if (TextUtils.isEmpty(targetKey)) {
            throw new Exception("build RankBaseViewPager child element index error");
        }
        return formatElement(0, targetKey, resourceIdName(target));
    }

    private static String androidPagerChild(ViewPager group, View target) throws Exception {
        // Same matching as rankPagerChild for the standard ViewPager: it reads the private mItems
        // by reflection but calls getAdapter directly and has no ItemInfo wrapper case.
        List<Object> mItems = (List<Object>) ReflectUtil.getFieldValue(group, "mItems");

        String targetKey = null;
        for (int i = 0, N = mItems.size(); i < N; i++) {
            Object itemInfo = mItems.get(i);
            int tempIndex = (Integer) ReflectUtil.getFieldValue(itemInfo, "position");
            Object fragment = ReflectUtil.getFieldValue(itemInfo, "object");

            PagerAdapter adapter = group.getAdapter();
            int adapterCount = adapter.getCount();

            if (adapter.isViewFromObject(target, fragment)) {
                if (fragment instanceof Fragment || fragment instanceof android.support.v4.app.Fragment) {
                    StatManager.getInstance().onPageResume(fragment);
                    targetKey = "0";
                } else {
                    targetKey = String.valueOf(tempIndex % adapterCount);
                }
                break;
            }
        }

        if (TextUtils.isEmpty(targetKey)) {
            throw new Exception("build AndroidViewPager child element index error");
        }
        return formatElement(0, targetKey, resourceIdName(target));
    }

    private static String recyclerChildKey(final RecyclerView p, final View child) throws Exception {

        RecyclerView.Adapter adapter = p.getAdapter();
        // Without an adapter there are no item types, so this throws and the whole path build
        // fails.
        if (adapter == null) {
            throw new NullPointerException("recyclerViewAdapter is null");
        }
        int childAdapterPosition = p.getChildAdapterPosition(child);
        // adapter position 取不到时退回到 layout position
        if (childAdapterPosition < 0) {
            childAdapterPosition = p.getChildPosition(child);
        }


        if (childAdapterPosition < 0) {
            throw new Exception("get recyclerView item index error");
        }


        // The segment is keyed by item view type, not by position, so all rows of one type share a
        // segment: type 3 gives "[s:3]". A tag stored under tagKey overrides this with the tag's
        // class name.
        String type = String.valueOf(adapter.getItemViewType(childAdapterPosition));

        try {
            Object tag = child.getTag(tagKey);
            if (tag != null) {
                type = classNameOf(tag);
            }
        } catch (Exception e) {
            // Errors from getTag are printed, and the view-type value is kept.
            e.printStackTrace();
        }


        if (TextUtils.isEmpty(type)) {
            throw new Exception("get recyclerView item type error");
        }
        return formatElement(1, type, resourceIdName(child));

    }

    private static String adapterChildKey(final AdapterView adapterView, final View child) throws Exception {

        int headerCount = 0;
        int footerCount = 0;
        int listType = 1;
        // Positions from getPositionForView include ListView header rows, so they run over
        // headers, then items, then footers.
        int index = adapterView.getPositionForView(child);
        int childCount = adapterView.getCount();

        // illegal index
        if (index < 0 || index >= childCount) {
            throw new Exception("illegal item index");
        }

        String type = String.valueOf(adapterView.getAdapter().getItemViewType(index));

        try {
            Object tag = child.getTag(tagKey);
            if (tag != null) {
                type = classNameOf(tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // ListView headers and footers are keyed by their place among headers or footers rather
        // than by view type. With 12 positions, 2 headers and 1 footer: position 1 gives "[h:1]",
        // position 11 gives "[f:0]", and position 5 gives "[s:<view type>]".
        if (adapterView instanceof ListView) {
            ListView listView = (ListView) adapterView;
            headerCount = listView.getHeaderViewsCount();
            footerCount = listView.getFooterViewsCount();

            if (index < headerCount || index >= childCount - footerCount) {
                if (index < headerCount) {
                    listType = 2;
                    type = String.valueOf(index);
                } else {
                    listType = 3;
                    type = String.valueOf(index - (childCount - footerCount));
                }
            }
        }

        return formatElement(listType, type, resourceIdName(child));
    }

    private static String formatElement(int type, final String index, String idName) throws Exception {
        // type indexes TYPE_TAGS, so it must be 0 to 3. The result looks like "[c:2]#title", or
        // "[s:3]" when idName is null or empty; indexBuilder is shared, so callers keep only the
        // returned copy.
        indexBuilder.delete(0, indexBuilder.length());
        indexBuilder.append("[")
                .append(TYPE_TAGS[type]).append(":")
                .append(index)
                .append("]");
        if (!TextUtils.isEmpty(idName)) {
            indexBuilder.append("#").append(idName);
        }
        return indexBuilder.toString();
    }

    public static String classNameOf(Object obj) {
        // getCanonicalName is null for anonymous and local classes, hence the getName fallback
        // such as "Outer$1". android.widget classes are shortened, so android.widget.TextView
        // becomes "TextView", while support and app widgets keep their full names.
        String name = obj.getClass().getCanonicalName();
        if (TextUtils.isEmpty(name)) {
            name = obj.getClass().getName();
        }

        if (name.startsWith("android.widget")) {
            name = obj.getClass().getSimpleName();
        }
        return name;
    }

    public static String fragmentPathName(Object object) {
        // Anything that is not a Fragment gives null.
        if (object instanceof Fragment || object instanceof android.support.v4.app.Fragment) {
            String tag = null;
            String jumpName = null;
            try {
                // Both calls go through reflection, and getHashArguments must exist as a public
                // method. If it is missing, the exception is printed and the tag already read is
                // kept.
                tag = (String) ReflectUtil.callMethod(object, "getTag");
                HashMap hashmap = (HashMap) ReflectUtil.callMethod(object, "getHashArguments");
                if (hashmap != null) {
                    Bundle bundle = (Bundle) hashmap.get("key_data");
                    if (bundle != null) {
                        jumpName = (bundle).getString("KEY_JUMP_PAGENAME", null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Priority is KEY_JUMP_PAGENAME from the key_data bundle, then the fragment tag, then
            // the bare class name, giving "Class#name" or "Class".
            if (TextUtils.isEmpty(jumpName)) {
                return TextUtils.isEmpty(tag) ? classNameOf(object) :
                        classNameOf(object) + "#" + tag;
            } else {
                return classNameOf(object) + "#" + jumpName;
            }
        }
        return null;
    }

    private static String resourceIdName(View view) {
        int id = view.getId();
        // -1 is View.NO_ID, so such views have no resource name.
        if (-1 == id) {
            return null;
        }
        return resourceEntryName(view.getContext(), id);
    }

    private static String resourceEntryName(Context context, int resId) {

        String name = null;
        try {
            // Ids that are not in resources, such as generated ones, make getResourceEntryName
            // throw; the error is printed and null returned, so the segment has no "#name" part.
            if (resId != 0) name = context.getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * generate array of elements to current view of app behaviour .
     *
     * @param view    current view
     * @param nameMap map of view name
     * @return elements of path
     */
    public static ElementInfo buildWindowPath(View view,
                                              SparseArray<NamedRef> nameMap
    ) throws Exception {

        long time = System.currentTimeMillis();
        // Unlike buildPath, climbing stops at the first node registered in nameMap with a name and
        // a key, and that key's referent becomes the name object. The registered node's own
        // segment is not added, so the path is relative to it. nameMap must be non-null here.
        final StringBuilder builder = new StringBuilder();
        View node = view;
        ViewParent parent = node.getParent();
        NamedRef named = null;


        // Default name object when no registered ancestor is found: "window_flag" for floating
        // windows, "act_flag" otherwise.
        Object nameObj = isFloatingWindow(view) ? "window_flag" : "act_flag";
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            named = nameMap.get(node.hashCode());
            if (named != null && !TextUtils.isEmpty(named.name) && named.key != null) {
                // get() returns null once the referent has been collected.
                nameObj = named.key.get();
                break;
            }

            // The content-frame check comes after the name lookup, so a registered content view
            // still supplies its object.
            if (node.getId() == android.R.id.content) {
                break;
            }
            appendElement(builder, group, node, node == view, nameMap);

            if (group.getParent() instanceof View) {
                node = group;
                parent = node.getParent();
            } else {
                // A null parent means the group is detached from any window, so no complete path
                // exists.
                if (group.getParent() == null) {
                    throw new RuntimeException(" view has been removed " + view);
                } else {
                    // 父节点不是View，已到达根节点
                    node = group;
                    break;
                }
            }
        }


        // parent is null when the view itself has no parent. A non-null parent that is not a
        // ViewGroup skips the loop and falls through to the style-hash segment.
        if (parent == null) {
            throw new RuntimeException(" view has been removed " + view);
        }


        // Same fallback segment as in buildPath.
        if (TextUtils.isEmpty(builder)) {
            builder
                    .append(classNameOf(node))
                    .append(formatElement(1, styleHash(node), null));
        }

        Logger2.log("onAttachToWindow", "getNearByFragmentMakeTagPath COST = " + (System.currentTimeMillis() - time));
        // The id path is always null here.
        return new ElementInfo(builder.toString(), null, nameObj, childPosition(view));
    }


    public static String buildFragmentPath(android.support.v4.app.Fragment fg, Object target,
                                           SparseArray<NamedRef> map) throws Exception {
        long time = System.currentTimeMillis();
        String path = null;
        // The host root is the parent fragment's view or the activity's content frame. Any other
        // target, or a missing view on either side, returns null.
        View fgRootView = fg.getView();
        View hostRootView = null;
        if (target instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment hostFg = (android.support.v4.app.Fragment) target;
            hostRootView = hostFg.getView();
        } else if (target instanceof Fragment) {
            Fragment hostFg = (Fragment) target;
            hostRootView = hostFg.getView();
        } else if (target instanceof Activity) {
            Activity hostAc = (Activity) target;
            hostRootView = hostAc.findViewById(android.R.id.content);
        }

        if (fgRootView != null && hostRootView != null) {
            Logger2.log("PathUtil", "generatePathArray: cost " + (System.currentTimeMillis() - time) + "ms");
            // The path runs from just below the host root down to the fragment's root view.
            path = buildPathUntil(fgRootView, hostRootView, map);
        }
        return path;
    }


    public static int childPosition(View view) throws Exception {
        // -10086 is the value for every unresolved case, including a view without a parent.
        int position = -10086;
        // For a RecyclerView the layout position is the fallback, as in recyclerChildKey.
        if (view.getParent() instanceof RecyclerView) {
            ViewGroup vg = (ViewGroup) (view.getParent());
            position = ((RecyclerView) vg).getChildAdapterPosition(view);
            if (position < 0) {
                position = ((RecyclerView) vg).getChildPosition(view);
            }

        } else if (view.getParent() instanceof AdapterView) {
            position = ((AdapterView) view.getParent()).getPositionForView(view);

        } else if (view.getParent() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view.getParent();
            // Plain groups give the raw child index, without the SwipeRefreshLayout skipping done
            // in indexInGroup.
            for (int i = 0, len = vg.getChildCount(); i < len; i++) {
                if (vg.getChildAt(i) == view) {
                    position = i;
                    break;
                }
            }
        }

        // 取不到位置时统一返回 -10086
        if (position < 0) position = -10086;
        return position;
    }

    // 检测view 是否属于 浮窗
    // 取不到所在窗口的 appToken 时视为浮窗
    public static boolean isFloatingWindow(View view) {
        // Reads mWindow from the root view and mAppToken from that object by reflection. Any
        // failure, including a missing field or a null window object, keeps the default true.
        boolean result = true;
        try {
            Object object = ReflectUtil.getFieldValue(view.getRootView(), "mWindow");
            Object appToken = ReflectUtil.getFieldValue(object, "mAppToken");
            if (appToken != null) {
                // 如果appToken 存在
                result = false;
            }
        } catch (Exception ignored) {

        }
        return result;
    }


}
