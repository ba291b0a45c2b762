/*
 * Shows the current course from LocalCourseController: its level, tags, intro, a ranked list of
 * posts and a button to add the course. Views are filled only after onCreateView has found them
 * and the fragment has been marked visible, either through onShown or through the flag passed to
 * newInstance. The first such refresh creates the RankAdapter, which calls back into getRankView
 * for each row. EventBus events for scores, changed dialogues and refreshed scenes redraw the list
 * between onCreate and onDestroy. Visibility and page selection together decide when the
 * add-course tip pops up.
 */
package com.mirenix.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.toolbox.NetworkImageView;
import com.mirenix.R;
import com.mirenix.utils.TipPopupManager;
import com.mirenix.utils.TipType;
import com.mirenix.utils.UiUtils;
import com.minelor.trump.protocol.SceneRefreshedEvent;
import com.minelor.trump.protocol.DialoguesChangedEvent;
import com.minelor.trump.protocol.ScoreResponse;
import com.minelor.trump.manager.AccountManager;
import com.minelor.trump.manager.DialogueManager;
import com.minelor.trump.manager.LocalCourseController;
import com.minelor.trump.manager.TagCache;
import com.minelor.trump.model.Rank;
import com.minelor.trump.model.Tag;
import com.minelor.trump.model.User;
import com.minelor.trump.scene.DialogueUpdate;
import com.minelor.trump.scene.SceneUpdate;
import com.minelor.trump.util.ErrorCode;
import com.minelor.trump.util.ImageManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

/**
 * Display course information.
 */
public class SceneFragment extends Fragment implements RankItemProvider {

    /**
     * Package-visible so SceneAddClickListener can restyle the button and read the context after
     * adding a course.
     */
    Button addButton;
    /**
     * Set by newInstance, or in onCreate from the host activity when still null.
     */
    Context context;

    private View rootView;
    private TextView levelText;
    private TextView tagText;
    private TextView introText;
    private ListView hotSceneList;
    private LayoutInflater inflater;
    private RankAdapter adapter;
    private String[] levels;
    private View addDivider;

    /**
     * showAddCourseTip needs both flags true, besides the course not yet being added.
     * SceneTabAdapter sets them through newInstance, onShown and onPageSelected or
     * onPageDeselected.
     */
    private Boolean isVisibleToUser = false;
    private Boolean isPageSelected = false;

    /**
     * The values are kept in fields, not a Bundle, so an instance re-created by the system starts
     * with defaults; onCreate then falls back to the activity for the context.
     */
    public static SceneFragment newInstance(Context context, Boolean isVisibleToUser) {
        SceneFragment fragment = new SceneFragment();
        fragment.setContext(context);
        fragment.setVisibleToUser(isVisibleToUser);
        return fragment;
    }

    /**
     * Fill course information into UI.
     */
    private void refreshCourseInfo() {
        // With no current course nothing is filled and the views keep their inflated content.
        SceneUpdate course = LocalCourseController.getInstance().getCurrentCourse();

        if (course != null) {
            // The inflater is set before the adapter below is created, because getRankView
            // inflates rows with it.
            inflater = LayoutInflater.from(context);

            // Button state follows hasCourse on every refresh, matching what SceneAddClickListener
            // sets after a click.
            if (!LocalCourseController.getInstance().hasCourse()){
                addButton.setText(context.getResources().getString(R.string.add_course));
                addButton.setEnabled(true);
                addButton.setBackgroundResource(R.drawable.btn);
                addButton.setTextColor(context.getResources().getColorStateList(R.drawable.btn_text));
            } else {
                addButton.setText(context.getResources().getString(R.string.add_course_success));
                addButton.setEnabled(false);
                addButton.setBackgroundResource(R.drawable.bottle_tip_button_nor);
                addButton.setTextColor(context.getResources().getColor(R.color.pracice_button_enabled_color));
            }

            // Levels are 1-based: level 1 reads levels[0], and a level outside 1 to levels.length
            // throws.
            levelText.setText(levels[course.getLevel() - 1].toString());
            tagText.setText(buildTagNames());
            introText.setText(course.getIntro());

            // The adapter is created on the first refresh that has a course. Until then the event
            // handlers below have no list to redraw.
            if (adapter == null) {
                adapter = new RankAdapter(context, this);
                hotSceneList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            showAddCourseTip();
        }
    }

    /**
     * Joins the names of the course's group ids, each followed by a space; tags A and B give "A B
     * ". Returns an empty string when there is no course or no ids. Each id must resolve in
     * TagCache, or getName fails on null.
     */
    private String buildTagNames() {
        String result = "";

        SceneUpdate course = LocalCourseController.getInstance().getCurrentCourse();

        if (course != null && course.getGroupIds() != null) {
            for (Long tagId : course.getGroupIds()) {
                Tag tag = TagCache.getInstance().getTagById(tagId);
                assert tag != null;
                result += tag.getName() + " ";
            }
        }

        return result;
    }

    /**
     * show add course tip.
     */
    private void showAddCourseTip() {

        // The addButton check makes calls from onPageSelected harmless before onCreateView has
        // run.
        if (addButton != null && !LocalCourseController.getInstance().hasCourse() && isVisibleToUser && isPageSelected) {
                    TipPopupManager manager = TipPopupManager.getInstance();

                    // Also skipped while the tip is already showing, so repeated refreshes do not
                    // stack popups.
                    if (!manager.isTipShown(TipType.ADD_LOCAL_COURSE) && !manager.isTipShowing(TipType.ADD_LOCAL_COURSE)) {

                        TextView text = (TextView) LayoutInflater.from(context).inflate(R.layout.popup_up_tip, null);
                        text.setText(context.getResources().getString(R.string.tip_scene_add_course));

                        // The popup is anchored to addDivider and centered on its width.
                        int addBtnWidth = addDivider.getWidth();
                        // Compute offsets so that the popup will display above the add button.
                        UiUtils.measureView(text);
                        int overlayHeight = text.getMeasuredHeight();
                        int overlayWidth = text.getMeasuredWidth();

                        // Example: a 300-pixel divider and a 200-pixel popup give offsetX 50, and
                        // a 60-pixel-high popup gives offsetY -58.
                        int offsetX = (addBtnWidth - overlayWidth) / 2;
                        int offsetY = 2 - overlayHeight;

                        manager.showTip(text, addDivider, offsetX, offsetY, TipType.ADD_LOCAL_COURSE);
                    }
        }
    }

    /**
     * Create a view for the given rank index and return it.
     */
    @Override
    public View getRankView(int index, View convertView, ViewGroup parent) {
        RankViewHolder holder;

        // Rows are inflated once and their views cached in a RankViewHolder tag, then rebound on
        // reuse.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_scene_hot_scene, null);
            holder = new RankViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.praiseSort = (TextView) convertView.findViewById(R.id.praise_sort);
            holder.userImg = (NetworkImageView) convertView.findViewById(R.id.user_img);
            holder.score = (TextView) convertView.findViewById(R.id.score);

            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }

        SceneUpdate course = LocalCourseController.getInstance().getCurrentCourse();

        // Sanity checks
        if (course != null
                && course.getRanks() != null) {

            // A missing rank, dialogue or author leaves the row unbound, so a recycled row keeps
            // its previous content and click listener.
            Rank rank = course.getRanks().get(index);

            if (rank != null) {
                DialogueUpdate post = DialogueManager.getInstance().getDialogue(rank.getDialogueId());

                if (post != null) {

                    User author = AccountManager.getInstance().getUser(post.getUserId());

                    if (author != null) {
                        holder.userImg.setDefaultImageResId(R.drawable.avatar_default);
                        holder.userImg.setErrorImageResId(R.drawable.avatar_default);
                        holder.userImg.setImageUrl(author.getAvatar(), ImageManager.getImageLoader());
                        holder.title.setText(UiUtils.getDisplayName(context, author, 20));

                        // Rank-specific info
                        int likeCount = (post.getLcnt() != null) ? post.getLcnt() : 0;
                        String likeText;

                        // A null like count shows as 0. Counts of 10000 and up are divided by
                        // 10000 as a double for the large format, so 25000 becomes 2.5.
                        if (likeCount < 10000) {
                            likeText = String.format(getString(R.string.format_like), likeCount);
                        } else {
                            likeText = String.format(getString(R.string.format_like_large), (double)likeCount / 10000);
                        }

                        holder.time.setText(likeText);

                        String format = String.format(getString(R.string.format_score), rank.getScore());
                        holder.score.setText(format);
                        // Positions are shown 1-based: index 0 shows 1.
                        holder.praiseSort.setText(String.valueOf(index + 1));

                        // Only indexes 0 to 2 get the bg color.
                        if (index < 3) {
                            holder.praiseSort.setTextColor(getResources().getColor(R.color.bg));
                        }

                        // A new listener on each bind carries this row's post id.
                        convertView.setOnClickListener(new ScenePostClickListener(this, post.getId()));
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Called by the pager adapter once data is loaded. It marks the fragment visible and refreshes
     * it, which may also pop the tip.
     */
    public void onShown() {
        isVisibleToUser = true;
        refreshCourseInfo();
    }

    public void setVisibleToUser(Boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The tip appears only if the fragment is also visible and no course has been added.
     */
    public void onPageSelected() {
        isPageSelected = true;
        showAddCourseTip();
    }

    /**
     * Dismisses the tip so it does not stay on screen over another page.
     */
    public void onPageDeselected() {
        isPageSelected = false;
        TipPopupManager.getInstance().dismissTips(new TipType[]{TipType.ADD_LOCAL_COURSE});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fallback for instances not built by newInstance.
        if (context == null) {
            context = getActivity();
        }

        // Matched by EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_scene, null);

        levelText = (TextView) rootView.findViewById(R.id.level);
        tagText = (TextView) rootView.findViewById(R.id.tag);
        introText = (TextView) rootView.findViewById(R.id.intro);
        hotSceneList = (ListView) rootView.findViewById(R.id.hot_scene_list);
        addButton = (Button)rootView.findViewById(R.id.add);
        addDivider = rootView.findViewById(R.id.add_divider);

        // Loaded before refreshCourseInfo below, which indexes into it.
        levels = context.getResources().getStringArray(R.array.scene_level);

        addButton.setOnClickListener(new SceneAddClickListener(this));

        // data loaded ahead
        if (isVisibleToUser) {
            // Only when already marked visible; otherwise onShown fills the views later.
            refreshCourseInfo();
        }

        // Covers a visible fragment with no current course, where refreshCourseInfo returned
        // before reaching its own showAddCourseTip call.
        showAddCourseTip();

        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Nothing is redrawn on an error code, a score of 0 or less, when there is no current course
     * or before the first refresh created the adapter.
     */
    public void onEventMainThread(ScoreResponse response) {
        int code = response.getCode();

        if (code == ErrorCode.NO_ERROR.getCode()) {
            SceneUpdate course = LocalCourseController.getInstance().getCurrentCourse();

            // A score for a scene other than the current course is ignored.
            if (response.getScore() > 0 && course != null && response.getSceneId() == course.getId() && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Handle intended cache invalidation
    public void onEventMainThread(DialoguesChangedEvent container) {

        // Each of the adapter's item ids is checked against the set. The first match redraws the
        // whole list and stops the loop, since one notify covers every row. With no adapter the
        // loop runs zero times.
        Set<Long> invalidated = container.getIds();

        for (int n = 0; adapter != null && n < adapter.getCount(); n++) {
            if (invalidated.contains(adapter.getItemId(n))) {
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void onEventMainThread(SceneRefreshedEvent postInfo) {
        SceneUpdate course = LocalCourseController.getInstance().getCurrentCourse();

        // Redraws only when the refreshed scene is the current course and the adapter exists.
        if (course != null && postInfo.getSceneId() == course.getId() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume under the same page name for Umeng analytics.
        MobclickAgent.onPageEnd("SceneFragmentScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SceneFragmentScreen");
    }
}
