/*
 * Loads a paged feed of user activity items into three tabs: following, nearby and latest. Each
 * tab has its own MyListView, adapter, row list and next-page counter, all indexed by the TabKey
 * ordinal held in currentTab. loadData builds a filter for the current tab and starts a
 * HomeEventTask, which fetches a Novelties page through HomeEventDao in the background. On the UI
 * thread, deliverNovelties drops results for a tab that is no longer current and passes the rest
 * to handleNovelties. handleNovelties turns each activity into a row map with buildNoveltyItem,
 * appends it, and manages the load-more and empty-state footers. Taps on avatars, comment areas
 * and inline title links open a profile or detail screen by row position.
 */
package com.fenvovel.doudouyou.android.autonavi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity.TitleBtnEnum;
import com.fenvovel.doudouyou.android.autonavi.DouDouYouApp;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IDataLoader;
import com.fenvovel.doudouyou.android.autonavi.datastore.ShareStoreProcess;
import com.fenvovel.doudouyou.android.autonavi.http.dao.HomeEventDao;
import com.fenvovel.doudouyou.android.autonavi.model.EventBusMessage.HideMomentFlag;
import com.fenvovel.doudouyou.android.autonavi.utility.Location;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelties;
import com.fenvovel.doudouyou.android.autonavi.utility.Novelty;
import com.fenvovel.doudouyou.android.autonavi.utility.RoomEvent;
import com.fenvovel.doudouyou.android.autonavi.utility.SystemSettings;
import com.fenvovel.doudouyou.android.autonavi.utils.ConstantUtil;
import com.fenvovel.doudouyou.android.autonavi.utils.ListAdapter;
import com.fenvovel.doudouyou.android.autonavi.utils.MyListView;
import com.fenvovel.doudouyou.android.autonavi.utils.MyURLSpan.EnumScreenType;
import com.fenvovel.doudouyou.android.autonavi.utils.MyURLSpan.EnumUrl;
import com.fenvovel.doudouyou.android.autonavi.utils.MyURLSpan.IUrlOnclick;
import com.fenvovel.doudouyou.android.autonavi.utils.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements IUrlOnclick because the inline links that buildNoveltyItem puts into titles report
 * their clicks through displayUrlOnclick, carrying the row position they were built with.
 */
public class HomeActivity extends AbstractCommonActivity implements
    IUrlOnclick {
  /**
   * The three lists are picked by comparing currentTab with TabKey ordinals. resetTabState makes
   * the child of home_scrollview_sc at index currentTab visible, so the layout's child order must
   * match the TabKey order.
   */
  MyListView followList; // 关注列表
  MyListView nearbyList; // 附近列表
  MyListView allList; // 全部列表

  /**
   * Each adapter stays null until its tab first receives a non-null page in handleNovelties.
   * recycleAdapters, resetTabState and handleNovelties all allow for null.
   */
  private MyAdapter followAdapter;
  private MyAdapter nearbyAdapter;

  private MyAdapter allAdapter;

  /**
   * A single inflated new_item view serves as the empty-state footer for all three lists. Every
   * add is preceded by a remove so that the view never ends up attached twice.
   */
  private RelativeLayout emptyView;
  /**
   * A single footer shared by all lists. DataLoader.loadMore only fetches when the list has a
   * footer, so removing this footer ends paging for that tab.
   */
  private View loadMoreView;

  /**
   * Holds the TabKey ordinal of the visible tab. Nearly every method uses it to pick the list,
   * adapter, rows and page counter to work on.
   */
  int currentTab = 0;
  /**
   * Holds the next page to request for each tab, indexed by TabKey ordinal. loadData resets the
   * current tab's entry to 1 on a refresh, and handleNovelties increments it only after a non-null
   * page has been applied.
   */
  private int[] pageNumbers = { 1, 1, 1 };
  /**
   * Set from a page-1 response and sent with every later page request. It is reset to 0 whenever
   * page 1 is requested. A single value serves all tabs.
   */
  long lastCreateTime = 0l;
  private boolean firstLoad = true;
  /**
   * Starts true so that the very first load replaces the list. While it is true, loadData requests
   * page 1 and handleNovelties clears the tab's rows before appending. handleNovelties then sets
   * it false.
   */
  boolean isRefreshing = true;
  private LayoutInflater inflater = null;

  /**
   * Each row is a HashMap keyed by the "Key..." strings that buildNoveltyItem writes. A row's
   * index in its list is the position that inline links and view tags refer to.
   */
  ArrayList<HashMap<String, Object>> followItems = new ArrayList<HashMap<String, Object>>(); // 关注列表数据
  ArrayList<HashMap<String, Object>> nearbyItems = new ArrayList<HashMap<String, Object>>(); // 附近列表数据
  ArrayList<HashMap<String, Object>> allItems = new ArrayList<HashMap<String, Object>>(); // 全部列表数据

  // 下拉刷新监听器
  private MyListView.OnRefreshListener refreshListener = new HomeRefreshListener();

  /**
   * HTML-encodes nicknames before they are wrapped in font tags, so characters such as < in a name
   * are shown as text rather than parsed as markup. Null passes through as null.
   */
  private static String escapeHtml(String text) {
    return text == null ? null : TextUtils.htmlEncode(text);
  }

  /**
   * Builds the row map for one activity. position is the index the row will occupy in its list and
   * is embedded in inline links. serverTimeOffset is added to the create time before formatting.
   * Returns null for any type without a branch below, and for any exception; the caller skips null
   * rows.
   */
  private HashMap<String, Object> buildNoveltyItem(Novelty novelty,
      int position, long serverTimeOffset) {
    HashMap<String, Object> item = new HashMap<String, Object>();

    try {
      int activityType = novelty.getType();
      String titleTemplate = Utils.getMessageTemplate(activityType);
      String title = null;

      // Templates with {receiver} fill the sender, the receiver and, if present, the owner.
      // Templates with only {owner} fill the sender and the owner. All other templates fill only
      // the sender. A VIP name (getVip() == 1) is colored by Utils.getVipNameColor and followed by
      // ConstantUtil.VIP_FLAG; any other name is wrapped in a black font tag.
      if (titleTemplate.contains("{receiver}")) {
        if (novelty.getSender().getVip() == 1) {
          title = Utils
              .getVipNameColor(escapeHtml(novelty.getSender().getNickname())) + ConstantUtil.VIP_FLAG;
          title = titleTemplate.replace("{sender}", title);
        } else {
          title = titleTemplate
              .replace(
                  "{sender}",
                  "<font color=\"0x000000\">"
                      + escapeHtml(novelty.getSender().getNickname())
                      + "</font>");
        }

        if (novelty.getReceiver().getVip() == 1) {
          title = title.replace("{receiver}", Utils.getVipNameColor(escapeHtml(novelty.getReceiver()
              .getNickname()))
              + ConstantUtil.VIP_FLAG);
        } else {
          title = title.replace("{receiver}",
              "<font color=\"0x000000\">"
                  + escapeHtml(novelty.getReceiver().getNickname())
                  + "</font>");
        }

        if (title.contains("{owner}")) {
          if (novelty.getOwner().getVip() == 1) {
            title = title.replace("{owner}", Utils.getVipNameColor(escapeHtml(novelty.getOwner()
                .getNickname()))
                + ConstantUtil.VIP_FLAG);
          } else {
            title = title.replace("{owner}",
                "<font color=\"0x000000\">"
                    + escapeHtml(novelty.getOwner().getNickname()) + "</font>");
          }
        }

        item.put("KeyTitle", title);
      } else if (titleTemplate.contains("{owner}")) {
        if (novelty.getSender().getVip() == 1) {
          title = Utils
              .getVipNameColor(escapeHtml(novelty.getSender().getNickname())) + ConstantUtil.VIP_FLAG;
          title = titleTemplate.replace("{sender}", title);
        } else {
          title = titleTemplate
              .replace(
                  "{sender}",
                  "<font color=\"0x000000\">"
                      + escapeHtml(novelty.getSender().getNickname())
                      + "</font>");
        }

        if (novelty.getOwner().getVip() == 1) {
          title = title.replace("{owner}", Utils.getVipNameColor(escapeHtml(novelty.getOwner()
              .getNickname()))
              + ConstantUtil.VIP_FLAG);
        } else {
          title = title.replace("{owner}",
              "<font color=\"0x000000\">" + escapeHtml(novelty.getOwner().getNickname())
                  + "</font>");
        }
        item.put("KeyTitle", title);
      } else {
        if (novelty.getSender().getVip() == 1) {
          title = Utils
              .getVipNameColor(escapeHtml(novelty.getSender().getNickname())) + ConstantUtil.VIP_FLAG;
          title = titleTemplate.replace("{sender}", title);
        } else {
          title = titleTemplate.replace(
              "{sender}",
              "<font color=\"0x000000\">" + escapeHtml(novelty.getSender().getNickname())
                  + "</font>");
        }
        item.put("KeyTitle", title);
      }

      // The placeholder drawable for the row's picture goes in regardless of the activity type.
      item.put("KeyImgPhoto_default", R.drawable.chat_img_default_picture);

      item.put("KeyUserId", novelty.getSender().getId());
      // An empty avatar URL stores a gender drawable in KeyHeadUrl: gender 1 gives the woman icon,
      // anything else the man icon. A non-empty URL is stored with "origin" replaced by "64", and
      // the same gender drawable goes into KeyHeadUrl_default.
      String urlHead = novelty.getSender().getUrl();

      // 如果没有设置头像
      if ("".equals(urlHead)) {
        int icon = 0;
        if (novelty.getSender().getGender() == 1) {
          icon = R.drawable.stranger_woman;
        } else {
          icon = R.drawable.stranger_man;
        }
        item.put("KeyHeadUrl", icon);
      } else {
        int icon = 0;
        if (novelty.getSender().getGender() == 1) {
          icon = R.drawable.stranger_woman;
        } else {
          icon = R.drawable.stranger_man;
        }
        item.put("KeyHeadUrl_default", icon);
        item.put(
            "KeyHeadUrl",
            urlHead.replace("origin",
                String.valueOf(64)));
      }

      // KeyForm is set only when createTime > 0. It joins the time text (createTime +
      // serverTimeOffset), the platform name for fromClient and the city with single spaces. With
      // no city the text ends in a trailing space.
      long createTime = novelty.getCreateTime();

      if (createTime > 0) {
        String spanTime = Utils.TimeToShow(createTime + serverTimeOffset);
        String location = "";

        if (novelty.getLocation() != null
            && novelty.getLocation().getCity() != null) {
          location = novelty.getLocation().getCity();
        }

        item.put(
            "KeyForm",
            spanTime
                + " "
                + Utils.getPlatformType(novelty.getFromClient()
                    .intValue()) + " " + location);
      }

      // KeyType is kept so that openDetail and styleItemView can branch on it later.
      item.put("KeyType", activityType);

      // 按动态类型填充列表项
      if (activityType == 4) {
        // Photo row (type 4). The image URL gets "origin" replaced by "200", or becomes "" when
        // the medium has no URL. Comment and favorite counts go into the comm_count and fav_count
        // strings only when non-zero, so zero leaves the key absent.
        item.put("KeyImgPhoto",
            novelty.getMedium().getUrl() == null ? ""
                : (novelty.getMedium().getUrl().replace(
                    "origin",
                    String.valueOf(200))));
        item.put("KeyTextPhoto", novelty.getMedium().getDescription());
        item.put("KeyId", novelty.getMedium().getId());

        if (novelty.getMedium().getCommentsSize() != 0) {
          item.put("KeyCommentNum", MessageFormat.format(
              getString(R.string.comm_count),
              String.valueOf(novelty.getMedium().getCommentsSize())));
        }

        if (novelty.getMedium().getFavorerSize() != 0) {
          item.put("KeyFavoriteNum", MessageFormat.format(
              getString(R.string.fav_count),
              String.valueOf(novelty.getMedium().getFavorerSize())));
        }
        item.put("KeyObject", novelty.getMedium());
      } else if (activityType == 5) {
        // Text row (type 5). The description goes to KeyContent instead of KeyTextPhoto, and no
        // image keys are set.
        item.put("KeyContent", novelty.getMedium().getDescription());
        item.put("KeyId", novelty.getMedium().getId());

        if (novelty.getMedium().getCommentsSize() != 0) {
          item.put("KeyCommentNum", MessageFormat.format(
              getString(R.string.comm_count),
              String.valueOf(novelty.getMedium().getCommentsSize())));
        }

        if (novelty.getMedium().getFavorerSize() != 0) {
          item.put("KeyFavoriteNum", MessageFormat.format(
              getString(R.string.fav_count),
              String.valueOf(novelty.getMedium().getFavorerSize())));
        }
        item.put("KeyObject", novelty.getMedium());
      } else if (activityType == 7) {
        // Type 7 keeps only the title, avatar and time fields, with KeyId set to the sender id.
        // openDetail has no branch for type 7, so comment-area taps do nothing for these rows.
        item.put("KeyId", novelty.getSender().getId());
      } else if (activityType == 8) {
        // Appends the comment body as an inline link carrying position, so a click arrives in
        // displayUrlOnclick(position, url) and openDetail can find this row.
        item.put(
            "KeyTitle",
            title
                + Utils.scrapeHref(EnumUrl.UrlOther.ordinal()
                + "", position + "", EnumScreenType.TypeMain
                .ordinal(), " " + novelty.getComment().getBody()));

        // Comment on a photo (type 8). Unlike type 4, the comment count is written even when it is
        // zero.
        item.put(
            "KeyImgPhoto",
            novelty.getMedium().getUrl() == null ? "" : (novelty
                .getMedium()
                .getUrl()
                .replace("origin",
                    String.valueOf(200))));
        item.put("KeyId", novelty.getMedium().getId());
        item.put("KeyCommentNum", MessageFormat.format(
            getString(R.string.comm_count),
            String.valueOf(novelty.getMedium().getCommentsSize())));
        if (novelty.getMedium().getFavorerSize() != 0) {
          item.put("KeyFavoriteNum", MessageFormat.format(
              getString(R.string.fav_count),
              String.valueOf(novelty.getMedium().getFavorerSize())));
        }
        item.put("KeyObject", novelty.getMedium());
      } else if (activityType == 9) {
        // Comment on a text post (type 9). The title carries the comment body as a link and the
        // post text goes to KeyContent.
        item.put(
            "KeyTitle",
            title
                + Utils.scrapeHref(EnumUrl.UrlOther.ordinal()
                + "", position + "", EnumScreenType.TypeMain
                .ordinal(), " " + novelty.getComment().getBody()));
        item.put("KeyContent", novelty.getMedium().getDescription());
        item.put("KeyId", novelty.getMedium().getId());
        item.put("KeyCommentNum", MessageFormat.format(
            getString(R.string.comm_count),
            String.valueOf(novelty.getMedium().getCommentsSize())));
        if (novelty.getMedium().getFavorerSize() != 0) {
          item.put("KeyFavoriteNum", MessageFormat.format(
              getString(R.string.fav_count),
              String.valueOf(novelty.getMedium().getFavorerSize())));
        }
        item.put("KeyObject", novelty.getMedium());
      } else if (activityType == 24) {
        // Type 24 links the medium description instead of a comment body, and sets no image or
        // favorite count.
        item.put("KeyTitle", title
            + Utils.scrapeHref(EnumUrl.UrlOther.ordinal() + "", position
                + "", EnumScreenType.TypeMain.ordinal(),
                " " + novelty.getMedium().getDescription()));
        item.put("KeyId", novelty.getMedium().getId());
        item.put("KeyObject", novelty.getMedium());
        if (novelty.getMedium().getCommentsSize() != 0) {
          item.put("KeyCommentNum", MessageFormat.format(
              getString(R.string.comm_count),
              String.valueOf(novelty.getMedium().getCommentsSize())));
        }
      } else if (activityType == 40) {
        // Type 40 fills the same keys as type 4, plus the video flag drawable.
        item.put("KeyImgPhoto",
            novelty.getMedium().getUrl() == null ? ""
                : (novelty.getMedium().getUrl().replace(
                    "origin",
                    String.valueOf(200))));
        item.put("KeyTextPhoto", novelty.getMedium().getDescription());
        item.put("KeyId", novelty.getMedium().getId());
        if (novelty.getMedium().getCommentsSize() != 0) {
          item.put("KeyCommentNum", MessageFormat.format(
              getString(R.string.comm_count),
              String.valueOf(novelty.getMedium().getCommentsSize())));
        }
        if (novelty.getMedium().getFavorerSize() != 0)
          item.put("KeyFavoriteNum", MessageFormat.format(
              getString(R.string.fav_count),
              String.valueOf(novelty.getMedium().getFavorerSize())));
        item.put("KeyVideoFlag", R.drawable.video_flag);
        item.put("KeyObject", novelty.getMedium());

      } else if (activityType == 41) {
        // Type 41 fills the same keys as type 8, plus the video flag drawable.
        item.put(
            "KeyTitle",
            title
                + Utils.scrapeHref(EnumUrl.UrlOther.ordinal()
                + "", position + "", EnumScreenType.TypeMain
                .ordinal(), " " + novelty.getComment().getBody()));
        item.put(
            "KeyImgPhoto",
            novelty.getMedium().getUrl() == null ? "" : (novelty
                .getMedium()
                .getUrl()
                .replace("origin",
                    String.valueOf(200))));
        item.put("KeyId", novelty.getMedium().getId());
        item.put("KeyCommentNum", MessageFormat.format(
            getString(R.string.comm_count),
            String.valueOf(novelty.getMedium().getCommentsSize())));
        if (novelty.getMedium().getFavorerSize() != 0) {
          item.put("KeyFavoriteNum", MessageFormat.format(
              getString(R.string.fav_count),
              String.valueOf(novelty.getMedium().getFavorerSize())));
        }
        item.put("KeyVideoFlag", R.drawable.video_flag);
        item.put("KeyObject", novelty.getMedium());
      } else {
        // Any other type yields no row. handleNovelties skips it, and the next row reuses the same
        // position.
        return null;
      }

      // For a sender with getIsLoveFateAuthenticate() == 1, the marker string in the code is
      // prefixed to the finished title.
      String nickname = String.valueOf(item.get("KeyTitle"));
      if (novelty.getSender().getIsLoveFateAuthenticate() == 1) {
        nickname = "(mark2130837861)" + nickname;
      }
      item.put("KeyTitle", nickname);

    } catch (Exception e) {
      // Any failure while reading the activity, such as a null sender, medium or comment, drops
      // just this row.
      e.printStackTrace();
      return null;
    }
    return item;
  }

  /**
   * Maps a row's type to a screen. Types 4 and 8 open ShowDetailActivity with show_type 0, types 5
   * and 9 with show_type 1, and types 40 and 41 with show_type 2 plus need_delete. Type 37 opens
   * LuckCityActivity. Other types do nothing. KeyId must hold a Long; a bad cast or an
   * out-of-range position is caught and printed.
   */
  void openDetail(int position, ArrayList<HashMap<String, Object>> items) {
    try {
      Bundle bundle = new Bundle();
      int activityType = (Integer) items.get(position).get("KeyType");
      HashMap<String, Object> item = items.get(position);

      if (activityType == 4 || activityType == 8) {
        bundle
            .putInt("show_type", 0);
        bundle.putLong("medium_id", (Long) item.get("KeyId"));
        Intent intent = new Intent(HomeActivity.this,
            ShowDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
      } else if (activityType == 5 || activityType == 9) {
        bundle
            .putInt("show_type", 1);
        bundle.putLong("medium_id", (Long) item.get("KeyId"));
        Intent intent = new Intent(HomeActivity.this,
            ShowDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
      } else if (activityType == 37) {
        // Type 37 reads a RoomEvent from KeyObject. A room with status 3 opens nothing, and any
        // other status passes its current event id.
        RoomEvent room = (RoomEvent) items.get(position).get("KeyObject");
        if (room.getStatus() == 3) {
          return;
        }

        Intent intent = new Intent(HomeActivity.this,
            LuckCityActivity.class);
        intent.putExtra("key_eventid", room.getRoom()
            .getCurrentEventId());
        startActivity(intent);
      } else if (activityType == 40 || activityType == 41) {
        bundle
            .putInt("show_type", 2);
        bundle.putBoolean("need_delete", true);
        bundle.putLong("medium_id", (Long) item.get("KeyId"));
        Intent intent = new Intent(HomeActivity.this,
            ShowDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called from MyAdapter.getView for each row. It reads the current tab's rows because position
   * indexes into that list.
   */
  void styleItemView(View v, int position) {
    try {
      ArrayList<HashMap<String, Object>> items;
      if (currentTab == TabKey.FollowTabKey.ordinal()) {
        items = followItems;
      } else if (currentTab == TabKey.NearbyTabKey.ordinal()) {
        items = nearbyItems;
      } else {
        items = allItems;
      }

      // This list is empty while an empty-state adapter with null data is showing, and there is no
      // row to style then.
      if (items.size() == 0) {
        return;
      }
      View layout = v
          .findViewById(R.id.download_layout);
      layout.setBackgroundColor(-855310);
      // Padding is 12dp left and right and 10dp top and bottom, converted to pixels by
      // Utils.dip2px.
      int value = Utils.dip2px(12f);
      layout.setPadding(value, Utils.dip2px(10f), value, Utils
          .dip2px(10f));

      int type = Integer.valueOf(String.valueOf(items.get(position)
          .get("KeyType")));
      // The comment/favorite bar shows only for types 4, 8 and 40. Every other type except 39 and
      // 37 also resets content_tv to no background and black text.
      if (type == 4
          || type == 8
          || type == 40) {
        v.findViewById(R.id.comment_fav_layout).setVisibility(
            View.VISIBLE);
      } else if (type == 39) {
        v.findViewById(R.id.comment_fav_layout).setVisibility(
            View.GONE);
      } else if (type == 37) {
        v.findViewById(R.id.comment_fav_layout).setVisibility(
            View.GONE);
      } else {

        v.findViewById(R.id.comment_fav_layout).setVisibility(
            View.GONE);
        TextView commentText = (TextView) v
            .findViewById(R.id.content_tv);
        commentText.setBackgroundResource(0);
        commentText.setTextColor(Color.BLACK);
      }

      // Runs after the reset above, so types 9, 10 and 41 end up with the bubble background, 3dp
      // padding and the grey text color. Type 8 gets the same treatment without going through the
      // reset.
      if (type == 8
          || type == 9
          || type == 10
          || type == 41) {
        TextView commentText = (TextView) v
            .findViewById(R.id.content_tv);
        commentText.setBackgroundResource(R.drawable.chat_msgfrom_bg);

        value = Utils.dip2px(3f);
        commentText.setPadding(value, value, value, value);
        commentText.setTextColor(-6908266);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Applies one fetch result to the current tab. If the user cancelled, it only shows the empty
   * state for an empty tab. A non-null page is appended, or replaces the rows on a refresh, and
   * the footers and page counter are updated. A null page either keeps the list, ends paging, or
   * shows the empty state.
   */
  void handleNovelties(Novelties novelties) {
    MyListView currentList;
    MyAdapter adapter;
    RelativeLayout defaultView = emptyView;
    ArrayList<HashMap<String, Object>> datas;
    if (currentTab == TabKey.FollowTabKey.ordinal()) {
      currentList = followList;
      adapter = followAdapter;
      defaultView = emptyView;
      datas = followItems;
    } else if (currentTab == TabKey.NearbyTabKey.ordinal()) {
      currentList = nearbyList;
      adapter = nearbyAdapter;
      defaultView = emptyView;
      datas = nearbyItems;
    } else {
      currentList = allList;
      adapter = allAdapter;
      defaultView = emptyView;
      datas = allItems;
    }

    if (firstLoad) {
      firstLoad = false;
    }

    // bStopUpdate is set by onKeyDown when back is pressed during a request. The response is
    // discarded and the flag cleared so the next response is applied. An empty tab gets a fresh
    // adapter with no data and the empty footer.
    if (bStopUpdate) {
      bStopUpdate = false;
      if (datas.size() == 0) {
        adapter = new MyAdapter(this, null,
            R.layout.new_item, null, null, currentList);
        currentList.removeFooterView(loadMoreView);
        currentList.removeFooterView(defaultView);// 防止重复添加
        currentList.addFooterView(defaultView, null, false);
        currentList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
      }

      currentList.onRefreshComplete();
      hideLoadingView();
      return;
    }

    if (novelties != null && novelties.getActivities() != null) {

      // The adapter's item count is set to 0 before the rows are cleared, so it is not left
      // counting rows that no longer exist.
      if (isRefreshing) {
        if (adapter != null) {
          adapter.setCurrentAllItem(0);
        }
        datas.clear();
        System.gc();
      }

      // The create time from a page-1 response is kept in lastCreateTime and sent with every later
      // page of the listing.
      if (pageNumbers[currentTab] == 1) {
        lastCreateTime = novelties.getCreatTime();
      }

      // With no system settings the offset is 0, and create times are shown unchanged.
      SystemSettings systemConfiguration = DouDouYouApp
          .getInstance().getSystemSettings();
      long serverDateInMillis = systemConfiguration == null ? 0
          : systemConfiguration.getDatetime();

      // The position passed is datas.size() before the add. Example: with 25 rows, three
      // activities whose second is unsupported get positions 25, 26 and 26, and the third lands at
      // index 26, matching its link.
      for (int i = 0; i < novelties.getActivities().size(); i++) {
        HashMap<String, Object> map = buildNoveltyItem(
            novelties.getActivities().get(i), datas.size(),
            serverDateInMillis);
        if (map != null) {
          datas.add(map);
        }
      }
      // The first non-null page for a tab creates its adapter. Each key in the array binds to the
      // view id at the same index. The load-more footer is added before setAdapter, and a
      // DataLoader is attached.
      if (adapter == null) {
        adapter = new MyAdapter(
            this,
            datas,
            R.layout.item_layout,
            new String[] {
                "KeyHeadUrl", // 头像
                "KeyTitle", // 标题
                "KeyContent", // 内容
                "KeyImgPhoto", // 图片
                "KeyTextPhoto", // 图片说明文字
                "KeyForm", // 来源
                "KeyCommentNum", // 评论
                "KeyFavoriteNum", // 收藏
                "KeyVideoFlag" // 图片标志
            },
            new int[] { R.id.icon_iv,
                                                R.id.title_tv,
                                                R.id.content_tv,
                                                R.id.img_icon,
                                                R.id.big_content_tv,
                                                R.id.author_tv,
                                                R.id.comment_text,
                                                R.id.fav_text,
                                                R.id.big_flag_iv },
            currentList);
        currentList.addFooterView(loadMoreView, null, false);
        currentList.setAdapter(adapter);

        currentList.setDataLoader(new DataLoader());
      }

      try {
        // If the empty-state footer was attached, it is removed and the adapter is set again when
        // no footer remains.
        if (currentList.removeFooterView(defaultView)) {
          if (currentList.getFooterViewsCount() == 0) {
            currentList.setAdapter(adapter);
          }
        }
        currentList.removeFooterView(loadMoreView);
        // The load-more footer stays only after a full page of 25, matching the page size in
        // loadData. Example: a page of 25 keeps it, so scrolling can fetch page 2; a page of 12
        // removes it, and loadMore no longer fetches.
        if (novelties.getActivities().size() >= 25) {
          currentList.addFooterView(loadMoreView, null, false);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Writes the adapter back because it may have just been created in the local variable.
      if (currentTab == TabKey.FollowTabKey.ordinal()) {
        followAdapter = adapter;
      } else if (currentTab == TabKey.NearbyTabKey.ordinal()) {
        nearbyAdapter = adapter;
      } else {
        allAdapter = adapter;
      }
      adapter.setIsNeedLoad(true);
      adapter.setCurrentAllItem(datas.size());

      // A refresh jumps the list to its top once, then clears the flag so later pages append
      // without scrolling.
      if (isRefreshing) {
        isRefreshing = false;
        currentList.setSelection(0);
      }

      currentList.onRefreshComplete();
      // The page counter advances only here, after a non-null page, so a failed request retries
      // the same page.
      pageNumbers[currentTab]++;
      hideLoadingView();
    } else {
      hideLoadingView();
      currentList.onRefreshComplete();
      // Offline with rows already shown, the list is left as it is. Offline with no rows, no
      // branch below runs and nothing changes.
      if (datas.size() > 0 // 列表非空
          && !DouDouYouApp.getInstance().getCurrentConnectState()) {
        return;
      }

      // A null result past page 1 removes the load-more footer, which ends paging for this tab.
      if (datas.size() > 0 // 列表非空
          && pageNumbers[currentTab] > 1) { // 第一页不用处理
        if (novelties == null || novelties.getActivities() == null
            || novelties.getActivities().size() == 0) { // 服务器没有返回数据
          currentList.removeFooterView(loadMoreView);
        }
      } else if (DouDouYouApp.getInstance().getCurrentConnectState()
          && pageNumbers[currentTab] == 1) {
        // Online with an empty list, or on page 1, a fresh adapter with no data shows the
        // empty-state footer.
        adapter = new MyAdapter(this, null,
            R.layout.new_item, null, null, currentList);
        currentList.removeFooterView(loadMoreView);
        currentList.removeFooterView(defaultView);// 防止重复添加
        currentList.addFooterView(defaultView, null, false);
        currentList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * fromUser is true for taps and tab switches, which show the loading view. Pull-to-refresh and
   * load-more pass false. The four values passed to HomeEventTask must keep this order: page,
   * size, filter, token.
   */
  void loadData(boolean fromUser) {
    if (fromUser) {
      setLoadingView();
    }

    // A refresh always restarts the current tab from page 1, which also resets lastCreateTime
    // below.
    if (isRefreshing) {
      this.pageNumbers[currentTab] = 1;
    }

    if (this.pageNumbers[currentTab] == 1) {
      lastCreateTime = 0l;
    }

    int pageIndex = this.pageNumbers[currentTab];
    // A page size of 25 must match the full-page threshold of 25 in handleNovelties, or paging
    // ends early or never.
    String pageSize = String.valueOf(25);
    String filter = null;
    if (currentTab == TabKey.NearbyTabKey.ordinal()) {
      // 加入位置判断
      Location location = DouDouYouApp.getInstance().getCurrentProfile().getUser().getLocation();
      // Without coordinates no request is made. A dialog asks for GPS if it is off, otherwise the
      // GPS service is started. The empty view then shows the no-signal tip via
      // handleNovelties(null).
      if (location == null || location.getCoordinate() == null) {
        if (!Utils.getGPSStatus()) {
          showDialog(0);
        } else {
          DouDouYouApp.getInstance().startGpsService();
        }
        TextView textView = (TextView) emptyView
            .findViewById(R.id.no_data_tips_tv);
        textView.setText(R.string.no_gps_signal_tips);

        handleNovelties(null);
        return;
      }
      // Example: latitude 39.9 and longitude 116.4 give
      // "&pageFilter=type==mainPage;scope==nearby;latitude==39.9;longitude==116.4". The numbers
      // are passed as Strings, so MessageFormat adds no grouping separators.
      filter = MessageFormat.format(
          "&pageFilter=type==mainPage;scope==nearby;latitude=={0};longitude=={1}",
          String.valueOf(location.getCoordinate()
              .getLatitude()), String.valueOf(location
              .getCoordinate().getLongitude()));
    } else if (currentTab == TabKey.FollowTabKey.ordinal()) {
      filter = "&pageFilter=type==mainPage;scope==following";

    } else {
      filter = "&pageFilter=type==mainPage;scope==latest";
    }

    String sessionToken = DouDouYouApp.getInstance().getCurrentProfile()
        .getSessionToken();
    // The task records currentTab when it is constructed here, so its result can be matched
    // against the tab that is current when it arrives.
    new HomeEventTask(this)
        .execute(String.valueOf(pageIndex), pageSize, filter,
            sessionToken);

  }

  /**
   * Shows or hides the waiting view in the shared load-more footer. Only when hiding does it also
   * call onLoadingFinish() on the current tab's list.
   */
  void setLoadMoreVisible(boolean visable) {
    loadMoreView.findViewById(R.id.waiting_win).setVisibility(
        visable ? View.VISIBLE : View.GONE);
    if (!visable) {
      MyListView listView = allList;
      if (currentTab == TabKey.FollowTabKey.ordinal()) {
        listView = followList;
      } else if (currentTab == TabKey.NearbyTabKey.ordinal()) {
        listView = nearbyList;
      }
      listView.onLoadingFinish();
    }
  }

  /**
   * Calls clearListMap on each adapter that exists, whichever tab it belongs to.
   */
  private void recycleAdapters() {
    if (nearbyAdapter != null) {
      nearbyAdapter.clearListMap();
    }

    if (followAdapter != null) {
      followAdapter.clearListMap();
    }

    if (allAdapter != null) {
      allAdapter.clearListMap();
    }
  }

  /**
   * 初始化 View 的控制器
   */
  private void initViews() {
    // Any exception during setup is printed and the remaining steps are skipped.
    try {
      setLoadingView();

      // The title view is set up first with home_layout; the tab, list and button lookups below
      // expect those views to be present.
      initCustomerTitleView(R.layout.home_layout, R.string.app_name,
          TitleBtnEnum.Show_left, R.drawable.icon_show,
          -1);
      int[] titleTabs = {R.string.home_attention, R.string.home_nearby, R.string.home_all  };
      
      setTabTitles(titleTabs);

      // The inflater creates the two shared footers with no parent, so each list can attach them
      // as footers.
      inflater = (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

      emptyView = (RelativeLayout) inflater.inflate(
          R.layout.new_item, null);
      loadMoreView = inflater.inflate(
          R.layout.load_more_layout, null);
      loadMoreView.setTag("load_more_tag");

      // All three lists share refreshListener and have setScrollContainer(false).
      followList = (MyListView) this
          .findViewById(R.id.home_followme_listview);
      followList.setScrollContainer(false);
      followList.setonRefreshListener(refreshListener);

      nearbyList = (MyListView) this
          .findViewById(R.id.home_attentionme_listview);
      nearbyList.setScrollContainer(false);
      nearbyList.setonRefreshListener(refreshListener);

      allList = (MyListView) this
          .findViewById(R.id.home_all_listview);
      allList.setScrollContainer(false);
      allList.setonRefreshListener(refreshListener);

      ((Button) findViewById(R.id.show_plus_btn))
          .setOnClickListener(this);

      // 清空 Banners 关闭日期
      ShareStoreProcess.getInstance().setKeyAndValue(
          "banners_close_date", "");

      // Runs last, after the footers and all three lists exist, because loading uses them.
      startFirstLoad();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  // 第一次加载
  private void startFirstLoad() {
    // currentTab is still 0 (following) here, and isRefreshing is still true, so the first request
    // is page 1 of the following tab.
    setTabIndicator(0);
    resetTabState();
    loadData(true);
  }

  // 返回顶部
  private void scrollCurrentToTop() {
    if (currentTab == TabKey.FollowTabKey.ordinal()) {
      followList.setSelection(0);
    } else if (currentTab == TabKey.NearbyTabKey.ordinal()) {
      nearbyList.setSelection(0);
    } else if (currentTab == TabKey.AllTabKey.ordinal()) {
      allList.setSelection(0);
    }
  }

  /**
   * Hides all three lists, runs clearListMap on every adapter, then shows only the current tab's
   * child. The current tab's adapter, if any, is marked as needing a load with an item count of
   * -1.
   */
  private void resetTabState() {
    followList.setVisibility(View.GONE);
    nearbyList.setVisibility(View.GONE);
    allList.setVisibility(View.GONE);

    recycleAdapters();

    RelativeLayout c = (RelativeLayout) findViewById(R.id.home_scrollview_sc);
    c.getChildAt(currentTab).setVisibility(View.VISIBLE);

    if (currentTab == TabKey.NearbyTabKey.ordinal() && nearbyAdapter != null) {
      nearbyAdapter.setIsNeedLoad(true);
      nearbyAdapter.setCurrentAllItem(-1);
    }

    if (currentTab == TabKey.FollowTabKey.ordinal() && followAdapter != null) {
      followAdapter.setIsNeedLoad(true);
      followAdapter.setCurrentAllItem(-1);
    }

    if (currentTab == TabKey.AllTabKey.ordinal() && allAdapter != null) {
      allAdapter.setIsNeedLoad(true);
      allAdapter.setCurrentAllItem(-1);
    }
  }

  /**
   * 设置三个 Tab 的标题
   * 
   * @param idTabBtnGroup
   *       三个标题的字符串资源 id
   */
  protected void setTabTitles(int idTabBtnGroup[]) {
    // Expects three string ids in tab order. It shows the three tab buttons, routes their clicks
    // to onClick, starts all labels red and uses the selected background on the first tab. The tab
    // bar gets 55dp padding on each side.
    if (idTabBtnGroup != null) {
      findViewById(R.id.rb1).setVisibility(View.VISIBLE);
      findViewById(R.id.rb2).setVisibility(View.VISIBLE);
      findViewById(R.id.rb3).setVisibility(View.VISIBLE);
      findViewById(R.id.rb1).setOnClickListener(this);
      findViewById(R.id.rb2).setOnClickListener(this);
      findViewById(R.id.rb3).setOnClickListener(this);

      ((TextView) findViewById(R.id.rb1_tv)).setText(getString(idTabBtnGroup[0]));
      ((TextView) findViewById(R.id.rb2_tv)).setText(getString(idTabBtnGroup[1]));
      ((TextView) findViewById(R.id.rb3_tv)).setText(getString(idTabBtnGroup[2]));

      ((TextView) findViewById(R.id.rb1_tv)).setTextColor(Color.RED);
      ((TextView) findViewById(R.id.rb2_tv)).setTextColor(Color.RED);
      ((TextView) findViewById(R.id.rb3_tv)).setTextColor(Color.RED);

      findViewById(R.id.rb1).setBackgroundResource(R.drawable.tab6_left);
      findViewById(R.id.rb2).setBackgroundResource(R.drawable.tab6_middle_unsel);
      findViewById(R.id.rb3).setBackgroundResource(R.drawable.tab6_right_unsel);

      int padding = Utils.dip2px(55f);

      findViewById(R.id.main_title_tab_ll).setPadding(padding, 0, padding, 0);
    }
  }

  @Override
  public void onClick(View v) {

    // The base class handles its own clicks first; the cases below then handle this screen's
    // views.
    super.onClick(v);
    switch (v.getId()) {
      case R.id.title_tv: {
        scrollCurrentToTop();
        break;
      }
      case R.id.top_refresh_imgbtn: {

        // The refresh button scrolls the current list to the top, then reloads page 1 with the
        // loading view.
        if (currentTab == TabKey.NearbyTabKey.ordinal()) {
          nearbyList.setSelection(0);
        } else if (currentTab == TabKey.FollowTabKey.ordinal()) {
          followList.setSelection(0);
        } else
          allList.setSelection(0);
        isRefreshing = true;
        loadData(true);
        break;
      }
      case R.id.top_back_layout: {
        finish();
        break;
      }
      case R.id.show_plus_btn: {
        // Starts the upload screen with request code 107. A RESULT_OK reply is handled in
        // onActivityResult.
        Bundle bundle = new Bundle();
        bundle.putInt("show_type", 0);
        bundle.putInt("key_jumpto", 1);
        Intent intent = new Intent(HomeActivity.this,
            UploadShowActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent,
            107);
        break;
      }
      case R.id.rb1: {
        // Re-selecting the current tab does nothing. Switching fetches only when the tab has no
        // rows; otherwise the cached rows are shown again.
        if (currentTab != TabKey.FollowTabKey.ordinal()) {
          currentTab = TabKey.FollowTabKey.ordinal();
          setTabIndicator(0);
          resetTabState();

          if (followItems.size() == 0) {
            loadData(true);
          }
        }
        break;
      }

      case R.id.rb2: {
        if (currentTab != TabKey.NearbyTabKey.ordinal()) {
          currentTab = TabKey.NearbyTabKey.ordinal();
          setTabIndicator(1);

          // The location is checked before resetTabState. Without coordinates,
          // handleNovelties(null) runs with currentTab already set to nearby, so the empty state
          // lands on the nearby list.
          Location location = DouDouYouApp.getInstance().getCurrentProfile().getUser()
              .getLocation();
          if (location == null || location.getCoordinate() == null) {
            if (!Utils.getGPSStatus()) {
              showDialog(0);
            } else {
              DouDouYouApp.getInstance().startGpsService();
            }
            TextView textView = (TextView) emptyView
                .findViewById(R.id.no_data_tips_tv);
            textView.setText(R.string.no_gps_signal_tips);

            handleNovelties(null);
          } else {
            TextView textView = (TextView) emptyView
                .findViewById(R.id.no_data_tips_tv);
            // With coordinates, the tip left on the shared empty view is cleared before loading.
            textView.setText("");

            if (nearbyItems.size() == 0) {
              loadData(true);
            }
          }
          resetTabState();
        }
        break;
      }
      case R.id.rb3: {
        if (currentTab != TabKey.AllTabKey.ordinal()) {
          // Switching to the all tab resets the view state and fetches only if that tab has no
          // rows yet.
          currentTab = TabKey.AllTabKey.ordinal();
          setTabIndicator(2);

          resetTabState();
          if (allItems.size() == 0) {
            loadData(true);
          }
        }
        break;
      }
    }
  }

  /**
   * 设置Tab 指示条
   */
  protected void setTabIndicator(int currentIndex) {
    // All tabs start unselected with red text. The chosen index gets its selected background and
    // white text. An index outside 0–2 leaves all three unselected.
    int res0, res1, res2, color0, color1, color2;

    res0 = R.drawable.tab6_left_unsel;
    res1 = R.drawable.tab6_middle_unsel;
    res2 = R.drawable.tab6_right_unsel;

    color0 = Color.RED;
    color1 = Color.RED;
    color2 = Color.RED;

    if (currentIndex == 0) {
      res0 = R.drawable.tab6_left;
      res1 = R.drawable.tab6_middle_unsel;
      res2 = R.drawable.tab6_right_unsel;
      color0 = Color.WHITE;
    } else if (currentIndex == 1) {
      res0 = R.drawable.tab6_left_unsel;
      res1 = R.drawable.tab6_middle;
      res2 = R.drawable.tab6_right_unsel;
      color1 = Color.WHITE;
    } else if (currentIndex == 2) {
      res0 = R.drawable.tab6_left_unsel;
      res1 = R.drawable.tab6_middle_unsel;
      res2 = R.drawable.tab6_right;
      color2 = Color.WHITE;
    }

    findViewById(R.id.rb1).setBackgroundResource(res0);
    findViewById(R.id.rb2).setBackgroundResource(res1);
    findViewById(R.id.rb3).setBackgroundResource(res2);

    ((TextView) findViewById(R.id.rb1_tv)).setTextColor(color0);
    ((TextView) findViewById(R.id.rb2_tv)).setTextColor(color1);
    ((TextView) findViewById(R.id.rb3_tv)).setTextColor(color2);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    // After a successful upload started from the plus button, the all tab is selected and reloaded
    // from page 1.
    if (resultCode == Activity.RESULT_OK
        && requestCode == 107) {
      currentTab = TabKey.AllTabKey.ordinal();
      pageNumbers[TabKey.AllTabKey.ordinal()] = 1;
      isRefreshing = true;
      setTabIndicator(currentTab);
      resetTabState();
      loadData(true);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes the eventBus registration done in onCreate and removes this activity from the app's
    // registry.
    eventBus.unregister(this);
    DouDouYouApp.getInstance().removeCurrentActivity(
        HomeActivity.class.getSimpleName());
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back pressed while a request is in flight hides the loading view and sets bStopUpdate so the
    // pending result is discarded. It returns false without calling super, so this press does not
    // reach the base class handling.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && MainActivity.getInstance() != null && bSendingRequest)
    {
      hideLoadingView();
      bStopUpdate = true;
      return false;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // refresh() registers the activity again after onRefresh.
    DouDouYouApp.getInstance().registerCurrentActivity(
        HomeActivity.class.getSimpleName(), this);
    refresh();
  }

  @Override
  protected void onStop() {
    super.onStop();
    stop();
  }

  @Override
  public void displayUrlOnclick(int position, String url) {
    ArrayList<HashMap<String, Object>> items;
    if (currentTab == TabKey.FollowTabKey.ordinal()) {
      items = followItems;
    } else if (currentTab == TabKey.NearbyTabKey.ordinal()) {
      items = nearbyItems;

    } else if(currentTab == TabKey.AllTabKey.ordinal()) {
      items = allItems;
    }
    else {
      return;
    }
    openDetail(position, items);

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // initViews runs before eventBus.register; the registration is undone in onDestroy.
    super.onCreate(savedInstanceState, false, false);
    initViews();
    eventBus.register(this);

  }

  public void refresh() {
    // Exceptions from onRefresh are printed, and in that case the registration below is skipped.
    try {
      onRefresh();
      DouDouYouApp.getInstance().registerCurrentActivity(
          HomeActivity.class.getSimpleName(), this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Attached to each list when its adapter is created. It fetches the next page of the current tab
   * without the full-screen loading view, but only when the list has a footer, and then shows the
   * footer's waiting view.
   */
  private class DataLoader implements IDataLoader {
    @Override
    public void loadMore() {
      MyListView listView = allList;
      if (currentTab == TabKey.FollowTabKey.ordinal()) {
        listView = followList;
      } else if (currentTab == TabKey.NearbyTabKey.ordinal()) {
        listView = nearbyList;
      }

      if (listView.getFooterViewsCount() > 0) {
        loadData(false);
        setLoadMoreVisible(true);
      }
    }
  }

  private class HomeEventTask extends AsyncTask<String, Integer, Novelties> {
    private Context context;
    /**
     * Set when the task is constructed on the UI thread in loadData, so it records the tab the
     * request was made for.
     */
    private final int tab = currentTab;

    public HomeEventTask(Context context) {
      super();
      this.context = context;
    }

    @Override
    protected Novelties doInBackground(String... params) {
      Novelties novelties = null;
      // If the user cancelled before this runs, no request is made. The null result reaches
      // handleNovelties, which resets bStopUpdate.
      if (bStopUpdate) {
        if (followList != null) {
          followList.onRefreshComplete();
        }
        if (nearbyList != null) {
          nearbyList.onRefreshComplete();
        }
        if (allList != null) {
          allList.onRefreshComplete();
        }
        return novelties;
      }

      String pageNumber = params[0];
      String pageRows = params[1];
      // lastCreateTime is read when the task runs, not when it was queued.
      long createDateTime = lastCreateTime;
      String filter = params[2];
      String token = params[3];
      novelties = new HomeEventDao(context).getNovelties(Integer.parseInt(pageNumber), Integer.valueOf(pageRows), createDateTime,
          filter, token);
      return novelties;
    }

    @Override
    public void onPostExecute(Novelties novelties) {
      deliverNovelties(novelties);
    }

    public void deliverNovelties(Novelties novelties) {

      // Results for a finishing activity, or for a tab that is no longer current, are dropped. The
      // waiting view is hidden before the response is applied.
      if (tab != currentTab) {
        // A stale result still stops the refresh and loading indicators of the tab it was fetched
        // for.
        MyListView listView = tab == TabKey.FollowTabKey.ordinal() ? followList
            : tab == TabKey.NearbyTabKey.ordinal() ? nearbyList : allList;
        listView.onRefreshComplete();
        listView.onLoadingFinish();
        hideLoadingView();
        return;
      }
      if(!isFinishing()) {
        // Clears the new-moments count, refreshes MainActivity's flag and posts
        // HideMomentFlag.Hide. It then hides the load-more waiting view before handleNovelties
        // applies the page.
        DouDouYouApp.getInstance().setNewMonmentsNum(0);
        MainActivity.getInstance().updateNewMomentsFlag();
  
        eventBus.post(HideMomentFlag.Hide);
        setLoadMoreVisible(false);
        handleNovelties(novelties);  
      }
    }
  }

  private class HomeRefreshListener implements MyListView.OnRefreshListener {
    @Override
    public void onRefresh() {
      // A pull-down reloads page 1 and replaces the rows, without showing the loading view.
      isRefreshing = true;
      loadData(false);
    }
  }

  private class MyAdapter extends ListAdapter {
    Context context = null;

    /**
     * Empty-state adapters are built with null data, keys and ids. Feed adapters bind the keys to
     * the matching views.
     */
    public MyAdapter(Context context, List data,
        int resourceId, String[] keyString, int[] idValue, ListView listView) {
      super(context, data, resourceId, keyString, idValue, listView);
      this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // After the base class binds the row, the row is styled. The avatar and the view with the
      // literal id are then tagged with the position that their click listeners read back.
      View v = super.getView(position, convertView, parent);

      // 修改背景
      styleItemView(v, position);

      v.findViewById(R.id.icon_iv).setTag(Integer.valueOf(position));
      v.findViewById(R.id.icon_iv).setOnClickListener(new ItemUserClickListener());

      v.findViewById(2131493052).setTag(Integer.valueOf(position));
      v.findViewById(2131493052).setOnClickListener(new ItemCommentClickListener());
      return v;
    }
  }

  private class ItemUserClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // The tag holds the row position set in getView. The user id from that row is passed as a
      // string under key_userid.
      int index = Integer.valueOf(String.valueOf(v.getTag()));
      ArrayList<HashMap<String, Object>> items = null;
      if (currentTab == TabKey.FollowTabKey.ordinal()) {
        items = followItems;
      } else if (currentTab == TabKey.NearbyTabKey.ordinal()) {
        items = nearbyItems;

      } else if (currentTab == TabKey.AllTabKey.ordinal()) {
        items = allItems;
      } else {
        return;
      }
      String id = String.valueOf(items.get(index).get("KeyUserId"));
      Bundle bundle = new Bundle();
      bundle.putString("key_userid", id);
      Intent intent = new Intent(HomeActivity.this, UserProfileActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);

    }
  }

  private class ItemCommentClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Uses the same mapping as the inline links: the tagged position is looked up in the current
      // tab's rows and opened through openDetail.
      int index = Integer.valueOf(String.valueOf(v.getTag()));
      ArrayList<HashMap<String, Object>> items;
      if (currentTab == TabKey.FollowTabKey.ordinal()) {
        items = followItems;
      } else if (currentTab == TabKey.NearbyTabKey.ordinal()) {
        items = nearbyItems;

      } else if (currentTab == TabKey.AllTabKey.ordinal()) {
        items = allItems;
      } else {
        return;
      }
      openDetail(index, items);
    }
  }

  /**
   * Define the value of tab
   *
   */
  enum TabKey {
    // define the enum of tab
    FollowTabKey,NearbyTabKey,AllTabKey
  }
}
