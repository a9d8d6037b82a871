/*
 * Backs a two-section pinned-header list. Section 0 shows the followed users loaded so far. While
 * the loaded count differs from the known total, it also has one footer row showing either a
 * load-more button or a loading view. Section 1 shows users to invite. Callers replace or append
 * each list and set the totals, and every list mutator calls notifyDataSetChanged. getItemView
 * picks one of three view types, inflates that layout only when no convertView is given, caches
 * its child views in a ViewHolder tag, and forwards button and row clicks to a FriendItemListener.
 */
package com.zaltatro.ktv.android.findfriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.common.activity.SingleClickListener;
import com.zaltatro.ktv.android.common.adapter.ViewHolder;
import com.zaltatro.ktv.android.common.location.FlagUtils;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.common.widget.pinnedHeaderListView.SectionedBaseAdapter;
import com.zaltatro.ktv.framework.common.utils.CollectionUtils;
import com.zaltatro.proto.sing.Friend;
import com.zaltatro.proto.sing.Scommon;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends SectionedBaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private FriendItemListener itemClickListener;
    /**
     * The setters store a copy of the caller's list and appends add copies, so later changes to
     * the caller's list don't reach the adapter. The getters below hand out the live lists.
     */
    private List<Friend.OpenFocusUserInfo> focusList = new ArrayList<Friend.OpenFocusUserInfo>();
    private List<Friend.OpenUser> inviteList = new ArrayList<Friend.OpenUser>();
    /**
     * These totals are set by the caller, not counted here. focusTotalCount decides whether the
     * load-more footer exists, and both totals feed the section header texts.
     */
    private int focusTotalCount;
    private int inviteTotalCount;
    /**
     * When true, the footer row shows its loading view instead of the load-more button.
     */
    private boolean loadingFocusList;

    public FriendListAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
    }

    public void setItemClickListener(FriendItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFocusTotalCount(int focusTotalCount) {
        this.focusTotalCount = focusTotalCount;
    }

    /**
     * @return the focusTotalCount
     */
    public int getFocusTotalCount() {
        return focusTotalCount;
    }

    /**
     * @return the inviteTotalCount
     */
    public int getInviteTotalCount() {
        return inviteTotalCount;
    }

    /**
     * @param inviteTotalCount the inviteTotalCount to set
     */
    public void setInviteTotalCount(int inviteTotalCount) {
        this.inviteTotalCount = inviteTotalCount;
    }

    /**
     * Triggers a rebind so the footer row swaps between its button and its loading view.
     */
    public void setLoadingFocusList(boolean loadingFocusList) {
        this.loadingFocusList = loadingFocusList;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input gives a fresh empty list instead of null, so later appends and size
     * checks always have a list to work on.
     */
    public void setFocusList(List<Friend.OpenFocusUserInfo> focusList) {
        if (CollectionUtils.isEmpty(focusList))
            this.focusList = new ArrayList<Friend.OpenFocusUserInfo>();
        else
            this.focusList = new ArrayList<Friend.OpenFocusUserInfo>(focusList);
        notifyDataSetChanged();
    }

    /**
     * Null or empty input adds nothing but still notifies the list.
     */
    public void appendFocusList(List<Friend.OpenFocusUserInfo> focusList) {
        if (CollectionUtils.isNotEmpty(focusList))
            this.focusList.addAll(new ArrayList<Friend.OpenFocusUserInfo>(focusList));
        notifyDataSetChanged();
    }

    /**
     * Out-of-range indexes are ignored without notifying. focusTotalCount is not changed here, so
     * the footer decision compares the old total with the shorter list.
     */
    public void removeFocusAt(int index) {
        if (index >= 0 && index < getFocusCount()) {
            this.focusList.remove(index);
            notifyDataSetChanged();
        }
    }

    public int getFocusCount() {
        return CollectionUtils.isEmpty(focusList) ? 0 : focusList.size();
    }

    public int getInviteCount() {
        return CollectionUtils.isEmpty(inviteList) ? 0 : inviteList.size();
    }

    public List<Friend.OpenUser> getInviteList() {
        return inviteList;
    }

    public List<Friend.OpenFocusUserInfo> getFocusList() {
        return focusList;
    }

    /**
     * There is one footer row whenever the loaded count differs from the total. For example, total
     * 25 with 20 loaded gives 1, so section 0 has 21 rows; total 20 with 20 loaded gives 0. Any
     * mismatch counts, including a total below the loaded count.
     */
    public int getFocusFooterCount() {
        return focusTotalCount == getFocusCount() ? 0 : 1;
    }

    public void setInviteList(List<Friend.OpenUser> inviteList) {
        if (CollectionUtils.isEmpty(inviteList))
            this.inviteList = new ArrayList<Friend.OpenUser>();
        else
            this.inviteList = new ArrayList<Friend.OpenUser>(inviteList);
        notifyDataSetChanged();
    }

    public void appendInviteList(List<Friend.OpenUser> inviteList) {
        if (CollectionUtils.isNotEmpty(inviteList))
            this.inviteList.addAll(new ArrayList<Friend.OpenUser>(inviteList));
        notifyDataSetChanged();
    }

    /**
     * Both totals become 0 and both lists empty, so the footer count is 0 and both header texts
     * are hidden.
     */
    public void clearAll() {
        this.focusList.clear();
        this.inviteList.clear();
        this.focusTotalCount = 0;
        this.inviteTotalCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewTypeCount() {
        // Must cover every value getItemViewType returns for real rows: 0 for a followed user, 1
        // for the footer, 2 for an invite row.
        return 3;
    }

    @Override
    public int getItemViewType(int section, int position) {
        // In section 0, a position past the loaded users can only be the footer: position 20 with
        // 20 loaded gives type 1. Any other section gets -1, which has no layout.
        if (section == 0) {
            return position < focusList.size() ? 0 : 1;
        } else if (section == 1) {
            return 2;
        }
        return -1;
    }

    @Override
    public Object getItem(int section, int position) {
        // Returns null when the section's list is empty. Positions are not range-checked, so the
        // footer position of section 0 must not be passed here.
        if (section == 0 && getFocusCount() > 0)
            return focusList.get(position);
        else if (section == 1 && getInviteCount() > 0)
            return inviteList.get(position);
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Every item reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return 2;
    }

    @Override
    public int getCountForSection(int section) {
        // Only section 0 carries the footer row; section 1 is just the invite list.
        return section == 0 ? getFocusCount() + getFocusFooterCount() : getInviteCount();
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(section, position);
        // Only a missing convertView is inflated. A recycled one is bound as is, so the holder
        // lookups below assume it was built for the same view type.
        if (convertView == null) {
            convertView = getOrCreateItemView(section, position, convertView);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // A view without a holder comes from getOrCreateItemView's fallback for an unknown view
        // type, and it is returned unbound.
        if (viewHolder == null)
            return convertView;

        if (viewType == 0) {
            final ImageView icon = (ImageView) viewHolder.getView(R.id.ktv_find_friend_focus_icon);
            final ImageView starIcon = (ImageView) viewHolder.getView(R.id.ktv_auth_icon_star);
            final ImageView fxIcon = (ImageView) viewHolder.getView(R.id.ktv_auth_icon_fx);
            final TextView name = (TextView) viewHolder.getView(R.id.ktv_find_friend_focus_name);
            final TextView openName = (TextView) viewHolder.getView(R.id.ktv_find_friend_focus_open_name);
            final Button focusBtn = (Button) viewHolder.getView(R.id.ktv_find_friend_focus_btn);

            // Re-enabled on every bind because the button instance is reused across rows and the
            // listener receives it on click.
            focusBtn.setEnabled(true);
            final Friend.OpenFocusUserInfo userInfo = (Friend.OpenFocusUserInfo) getItem(section, position);
            Scommon.PlayerBase playerBase = userInfo.getPlayerBase();
            imageLoader.displayImage(UrlUtil.toMediumThumb(playerBase.getHeadImg()), icon, R.drawable.ktv_circular_head_size_96);
            name.setText(playerBase.getNickname());
            // Sex 0 gets the female icon; every other value gets the male icon.
            if (playerBase.getSex() == 0) {
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ktv_female_icon, 0);
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ktv_male_icon, 0);
            }

            // Star status takes precedence over the fx badge, so at most one of the two icons is
            // visible.
            if (FlagUtils.isStar(playerBase.getIsStar())) {
                starIcon.setVisibility(View.VISIBLE);
                fxIcon.setVisibility(View.GONE);
            } else if (FlagUtils.isFxShown(playerBase.getIsFx(), playerBase.getShowFxIcon().getNumber())) {
                fxIcon.setVisibility(View.VISIBLE);
                starIcon.setVisibility(View.GONE);
            } else {
                fxIcon.setVisibility(View.GONE);
                starIcon.setVisibility(View.GONE);
            }

            openName.setText(context.getString(R.string.ktv_find_friend_open_name, userInfo.getOpenName()));
            // Listeners are replaced on each bind so the captured section and position match the
            // row currently shown.
            focusBtn.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onFocusButtonClick(section, position, focusBtn);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onUserClick(userInfo.getPlayerBase().getPlayerId());
                }
            });
        } else if (viewType == 1) {
            final View button = (View) viewHolder.getView(R.id.ktv_find_friend_load_more_btn);
            final View loadingView = (View) viewHolder.getView(R.id.loading_layout);
            // loadingFocusList picks which of the two footer views is visible; setLoadingFocusList
            // toggles it and rebinds.
            if (loadingFocusList) {
                loadingView.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
            button.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onLoadMore();
                }
            });
        } else if (viewType == 2) {
            final ImageView icon = (ImageView) viewHolder.getView(R.id.ktv_find_friend_invite_icon);
            final TextView name = (TextView) viewHolder.getView(R.id.ktv_find_friend_invite_name);
            final Button inviteBtn = (Button) viewHolder.getView(R.id.ktv_find_friend_invite_btn);
            // Reset on every bind for the same reason as the focus button.
            inviteBtn.setEnabled(true);
            Friend.OpenUser user = (Friend.OpenUser) getItem(section, position);
            imageLoader.displayImage(user.getHeadimg(), icon, R.drawable.ktv_circular_head_size_96);
            name.setText(user.getNickname());
            inviteBtn.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onInviteButtonClick(section, position, inviteBtn);
                }
            });
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;

        // The header layout is inflated only when no convertView is passed; otherwise the given
        // view is reused.
        if (convertView == null) {
            LayoutInflater inflator = LayoutInflater.from(context);
            layout = (LinearLayout) inflator.inflate(R.layout.ktv_find_friend_list_pinned_herder, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        TextView textView = (TextView) layout.findViewById(R.id.ktv_find_friend_header_text);
        if (section == 0) {
            // A total of 0 hides the header text, as after clearAll. Otherwise the text shows the
            // caller-set total, not the loaded count.
            textView.setVisibility(focusTotalCount != 0 ? View.VISIBLE : View.GONE);
            textView.setText(context.getString(R.string.ktv_find_friend_focus_count, focusTotalCount));
        } else if (section == 1) {
            textView.setVisibility(inviteTotalCount != 0 ? View.VISIBLE : View.GONE);
            textView.setText(context.getString(R.string.ktv_find_friend_invite_count, inviteTotalCount));
        }
        return layout;
    }

    /**
     * Returns the given view unchanged when there is one. Otherwise it inflates the layout for the
     * row's type and registers each id from getViewIds in a new ViewHolder stored as the tag. An
     * unknown type yields a bare View with no tag.
     */
    private View getOrCreateItemView(int section, int position, View view) {
        ViewHolder viewHolder;
        if (view != null) {
            return view;
        }

        viewHolder = new ViewHolder();
        view = inflateItemView(section, position);
        if (view == null)
            return new View(context);
        // The id list must match the layout inflated above, because getItemView reads these ids
        // back from the holder and casts them.
        int[] idAry = getViewIds(section, position);
        for (int i = 0; i < idAry.length; i++) {
            viewHolder.putView(idAry[i], view.findViewById(idAry[i]));
        }
        view.setTag(viewHolder);
        return view;
    }

    private View inflateItemView(int section, int position) {
        int viewType = getItemViewType(section, position);
        View view = null;
        if (viewType == 0) {
            view = inflater.inflate(R.layout.ktv_find_friend_list_item_focus, null);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.ktv_find_friend_list_item_btn, null);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.ktv_find_friend_list_item_invite, null);
        }
        return view;
    }

    private int[] getViewIds(int section, int position) {
        int viewType = getItemViewType(section, position);
        if (viewType == 0) {
            return new int[]{R.id.ktv_auth_icon_fx, R.id.ktv_auth_icon_star, R.id.ktv_find_friend_focus_icon, R.id.ktv_find_friend_focus_name, R.id.ktv_find_friend_focus_open_name, R.id.ktv_find_friend_focus_btn};
        } else if (viewType == 1) {
            return new int[]{R.id.ktv_find_friend_load_more_layout, R.id.ktv_find_friend_load_more_btn, R.id.loading_layout};
        } else if (viewType == 2) {
            return new int[]{R.id.ktv_find_friend_invite_icon, R.id.ktv_find_friend_invite_name, R.id.ktv_find_friend_invite_btn};
        }
        return new int[0];
    }

    /**
     * Callbacks for row actions. The button callbacks get the clicked view plus the row's section
     * and position, and onUserClick gets the followed user's player id.
     */
    interface FriendItemListener {
        void onFocusButtonClick(int section, int positon, View view);

        void onInviteButtonClick(int section, int positon, View view);

        void onLoadMore();

        void onUserClick(int uid);
    }
}
