/*
 * Maps Android layout resources to their data binding classes and back. getDataBinder turns the
 * resource id into a local index through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's
 * tag against the one string expected for that layout before building the matching binding.
 * getLayoutId goes the other way, from a tag string to the resource id, through
 * InnerLayoutIdLookup, and convertBrIdToString turns a BR property id into its name through
 * InnerBrLookup. The three tables are filled once in static initializers and only read afterwards,
 * so they must be changed together whenever a layout or property is added.
 */
package com.syderen;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.syderen.databinding.AlbumCreateBindingImpl;
import com.syderen.databinding.ClassActivityFragmentBindingImpl;
import com.syderen.databinding.ClassSpaceBindingImpl;
import com.syderen.databinding.ClassSpaceVideoPlayBindingImpl;
import com.syderen.databinding.ClassSpaceVideoPlayLowerVersionBindingImpl;
import com.syderen.databinding.ClassTimetableBindingImpl;
import com.syderen.databinding.ClassmateSpaceBindingImpl;
import com.syderen.databinding.ClassroomTaskItemThreeBindingImpl;
import com.syderen.databinding.ClassroomTaskThreeBindingImpl;
import com.syderen.databinding.CustomerServiceBindingImpl;
import com.syderen.databinding.DirectSeedingBindingImpl;
import com.syderen.databinding.DirectSeedingDetailsBindingImpl;
import com.syderen.databinding.NoticeDetailBindingImpl;
import com.syderen.databinding.NoticeItemAttachBindingImpl;
import com.syderen.databinding.NoticeItemClassBindingImpl;
import com.syderen.databinding.NoticeItemImgBindingImpl;
import com.syderen.databinding.NoticeItemRecordBindingImpl;
import com.syderen.databinding.PhotoPreviewSpaceBindingImpl;
import com.syderen.databinding.PhotoPreviewSpaceNewBindingImpl;
import com.syderen.databinding.TvshowBindingImpl;
import com.syderen.databinding.TvshowFragmentBindingImpl;
import com.syderen.databinding.TvshowItemBindingImpl;
import com.syderen.databinding.TvshowMainBindingImpl;
import com.syderen.databinding.TvshowPlayerBindingImpl;
import com.syderen.databinding.TvshowTopbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each of the 25 layouts appears in four places: a LAYOUT_ constant, an entry in
 * INTERNAL_LAYOUT_ID_LOOKUP, a tag entry in InnerLayoutIdLookup, and a case in the single-view
 * getDataBinder.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes run from 1 to 25. Starting at 1 matters because SparseIntArray.get returns 0 for
   * a missing key, and getDataBinder reads 0 as an unknown layout.
   */
  private static final int LAYOUT_ALBUMCREATE = 1;

  private static final int LAYOUT_CLASSACTIVITYFRAGMENT = 2;

  private static final int LAYOUT_CLASSSPACE = 3;

  private static final int LAYOUT_CLASSSPACEVIDEOPLAY = 4;

  private static final int LAYOUT_CLASSSPACEVIDEOPLAYLOWERVERSION = 5;

  private static final int LAYOUT_CLASSTIMETABLE = 6;

  private static final int LAYOUT_CLASSMATESPACE = 7;

  private static final int LAYOUT_CLASSROOMTASKITEMTHREE = 8;

  private static final int LAYOUT_CLASSROOMTASKTHREE = 9;

  private static final int LAYOUT_CUSTOMERSERVICE = 10;

  private static final int LAYOUT_DIRECTSEEDING = 11;

  private static final int LAYOUT_DIRECTSEEDINGDETAILS = 12;

  private static final int LAYOUT_NOTICEDETAIL = 13;

  private static final int LAYOUT_NOTICEITEMATTACH = 14;

  private static final int LAYOUT_NOTICEITEMCLASS = 15;

  private static final int LAYOUT_NOTICEITEMIMG = 16;

  private static final int LAYOUT_NOTICEITEMRECORD = 17;

  private static final int LAYOUT_PHOTOPREVIEWSPACE = 18;

  private static final int LAYOUT_PHOTOPREVIEWSPACENEW = 19;

  private static final int LAYOUT_TVSHOW = 20;

  private static final int LAYOUT_TVSHOWFRAGMENT = 21;

  private static final int LAYOUT_TVSHOWITEM = 22;

  private static final int LAYOUT_TVSHOWMAIN = 23;

  private static final int LAYOUT_TVSHOWPLAYER = 24;

  private static final int LAYOUT_TVSHOWTOPBAR = 25;

  /**
   * Keyed by R.layout resource id, valued by the local LAYOUT_ index. Its capacity of 25 equals
   * the number of entries put below, so it does not grow while being filled.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(25);

  static {
    // Runs once, when the class is initialised. Every layout in getDataBinder's switch needs a
    // line here, or its resource id maps to 0 and its case is never reached.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.album_create, LAYOUT_ALBUMCREATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.class_activity_fragment, LAYOUT_CLASSACTIVITYFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.class_space, LAYOUT_CLASSSPACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.class_space_video_play, LAYOUT_CLASSSPACEVIDEOPLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.class_space_video_play_lower_version, LAYOUT_CLASSSPACEVIDEOPLAYLOWERVERSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.class_timetable, LAYOUT_CLASSTIMETABLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.classmate_space, LAYOUT_CLASSMATESPACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.classroom_task_item_three, LAYOUT_CLASSROOMTASKITEMTHREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.classroom_task_three, LAYOUT_CLASSROOMTASKTHREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.customer_service, LAYOUT_CUSTOMERSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.direct_seeding, LAYOUT_DIRECTSEEDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.direct_seeding_details, LAYOUT_DIRECTSEEDINGDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notice_detail, LAYOUT_NOTICEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notice_item_attach, LAYOUT_NOTICEITEMATTACH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notice_item_class, LAYOUT_NOTICEITEMCLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notice_item_img, LAYOUT_NOTICEITEMIMG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notice_item_record, LAYOUT_NOTICEITEMRECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.photo_preview_space, LAYOUT_PHOTOPREVIEWSPACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.photo_preview_space_new, LAYOUT_PHOTOPREVIEWSPACENEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tvshow, LAYOUT_TVSHOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tvshow_fragment, LAYOUT_TVSHOWFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tvshow_item, LAYOUT_TVSHOWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tvshow_main, LAYOUT_TVSHOWMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tvshow_player, LAYOUT_TVSHOWPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tvshow_topbar, LAYOUT_TVSHOWTOPBAR);
  }

  /**
   * Builds the binding for a layout with a single root view, based on both the resource id and the
   * view's tag. An unknown id gives null. A known id with a null tag throws RuntimeException, and
   * a known id with any tag other than the expected one throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.tvshow gives 20 (LAYOUT_TVSHOW), while a resource id missing from the
    // table gives 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only once the id is known, so views of layouts this mapper does not list
      // are never checked.
      final Object tag = view.getTag();
      // A view with no tag cannot be matched to a layout, so this throws instead of returning null
      // the way an unknown id does.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag layout/<name>_0. A tag that is not a String, or that names
      // another layout, fails equals and reaches the throw.
      switch(localizedLayoutId) {
        case  LAYOUT_ALBUMCREATE: {
          if ("layout/album_create_0".equals(tag)) {
            return new AlbumCreateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for album_create is invalid. Received: " + tag);
        }
        case  LAYOUT_CLASSACTIVITYFRAGMENT: {
          if ("layout/class_activity_fragment_0".equals(tag)) {
            return new ClassActivityFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for class_activity_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CLASSSPACE: {
          if ("layout/class_space_0".equals(tag)) {
            return new ClassSpaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for class_space is invalid. Received: " + tag);
        }
        case  LAYOUT_CLASSSPACEVIDEOPLAY: {
          if ("layout/class_space_video_play_0".equals(tag)) {
            return new ClassSpaceVideoPlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for class_space_video_play is invalid. Received: " + tag);
        }
        case  LAYOUT_CLASSSPACEVIDEOPLAYLOWERVERSION: {
          if ("layout/class_space_video_play_lower_version_0".equals(tag)) {
            return new ClassSpaceVideoPlayLowerVersionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for class_space_video_play_lower_version is invalid. Received: " + tag);
        }
        case  LAYOUT_CLASSTIMETABLE: {
          if ("layout/class_timetable_0".equals(tag)) {
            return new ClassTimetableBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for class_timetable is invalid. Received: " + tag);
        }
        case  LAYOUT_CLASSMATESPACE: {
          if ("layout/classmate_space_0".equals(tag)) {
            return new ClassmateSpaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for classmate_space is invalid. Received: " + tag);
        }
        case  LAYOUT_CLASSROOMTASKITEMTHREE: {
          if ("layout/classroom_task_item_three_0".equals(tag)) {
            return new ClassroomTaskItemThreeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for classroom_task_item_three is invalid. Received: " + tag);
        }
        case  LAYOUT_CLASSROOMTASKTHREE: {
          if ("layout/classroom_task_three_0".equals(tag)) {
            return new ClassroomTaskThreeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for classroom_task_three is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMERSERVICE: {
          if ("layout/customer_service_0".equals(tag)) {
            return new CustomerServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for customer_service is invalid. Received: " + tag);
        }
        case  LAYOUT_DIRECTSEEDING: {
          if ("layout/direct_seeding_0".equals(tag)) {
            return new DirectSeedingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for direct_seeding is invalid. Received: " + tag);
        }
        case  LAYOUT_DIRECTSEEDINGDETAILS: {
          if ("layout/direct_seeding_details_0".equals(tag)) {
            return new DirectSeedingDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for direct_seeding_details is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTICEDETAIL: {
          if ("layout/notice_detail_0".equals(tag)) {
            return new NoticeDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for notice_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTICEITEMATTACH: {
          if ("layout/notice_item_attach_0".equals(tag)) {
            return new NoticeItemAttachBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for notice_item_attach is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTICEITEMCLASS: {
          if ("layout/notice_item_class_0".equals(tag)) {
            return new NoticeItemClassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for notice_item_class is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTICEITEMIMG: {
          if ("layout/notice_item_img_0".equals(tag)) {
            return new NoticeItemImgBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for notice_item_img is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTICEITEMRECORD: {
          if ("layout/notice_item_record_0".equals(tag)) {
            return new NoticeItemRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for notice_item_record is invalid. Received: " + tag);
        }
        case  LAYOUT_PHOTOPREVIEWSPACE: {
          if ("layout/photo_preview_space_0".equals(tag)) {
            return new PhotoPreviewSpaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for photo_preview_space is invalid. Received: " + tag);
        }
        case  LAYOUT_PHOTOPREVIEWSPACENEW: {
          if ("layout/photo_preview_space_new_0".equals(tag)) {
            return new PhotoPreviewSpaceNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for photo_preview_space_new is invalid. Received: " + tag);
        }
        case  LAYOUT_TVSHOW: {
          // A view whose tag is layout/tvshow_0 reaches this line and gets a TvshowBindingImpl
          // built on that view.
          if ("layout/tvshow_0".equals(tag)) {
            return new TvshowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tvshow is invalid. Received: " + tag);
        }
        case  LAYOUT_TVSHOWFRAGMENT: {
          if ("layout/tvshow_fragment_0".equals(tag)) {
            return new TvshowFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tvshow_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TVSHOWITEM: {
          if ("layout/tvshow_item_0".equals(tag)) {
            return new TvshowItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tvshow_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TVSHOWMAIN: {
          if ("layout/tvshow_main_0".equals(tag)) {
            return new TvshowMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tvshow_main is invalid. Received: " + tag);
        }
        case  LAYOUT_TVSHOWPLAYER: {
          if ("layout/tvshow_player_0".equals(tag)) {
            return new TvshowPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tvshow_player is invalid. Received: " + tag);
        }
        case  LAYOUT_TVSHOWTOPBAR: {
          if ("layout/tvshow_topbar_0".equals(tag)) {
            return new TvshowTopbarBindingImpl(component, view);
          }
          // For example, a tvshow_topbar view tagged layout/tvshow_0 ends here, because each case
          // compares only against its own layout's string.
          throw new IllegalArgumentException("The tag for tvshow_topbar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is not in INTERNAL_LAYOUT_ID_LOOKUP, since every known
    // case either returns or throws inside the switch.
    return null;
  }

  /**
   * Variant for a binding that spans several root views. A null or empty array returns null before
   * any lookup. For a known id, only the null-tag check runs, and since no case builds a binding
   * from several views, every id that passes returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returning here on an empty array stops views[0] below from throwing
    // ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read; the other views in the array are not examined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a tag string to its R.layout id, with 0 standing for no match. For
   * example, layout/classmate_space_0 returns R.layout.classmate_space, while a null tag or any
   * unlisted string returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning early for null skips the map lookup. The result would be 0 either way, since no
    // entry has a null key.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing happens only in the non-null branch, so an unlisted tag yields 0 without a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a BR property id into its name; for example, 12 gives tvShowModel and 0 gives _all. Ids
   * outside 0 to 22 get null from SparseArray.get.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new one-element list holding the base adapters mapper from the data binding library,
   * so the library consults that mapper alongside this one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A fresh instance is created on every call, and this method keeps no reference to it.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a nested class, its table is built only when sKeys is first touched, under Java's lazy
   * class initialisation, not when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * Its 23 entries match the constants in BR one for one. A property added there without an
     * entry here makes convertBrIdToString return null for it.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(24);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "adapter");
      sKeys.put(2, "adapter2");
      sKeys.put(3, "attachAdapter");
      sKeys.put(4, "file_name");
      sKeys.put(5, "one");
      sKeys.put(6, "check");
      sKeys.put(7, "taskModel");
      sKeys.put(8, "class_no");
      sKeys.put(9, "subjectid");
      sKeys.put(10, "url");
      sKeys.put(11, "readed");
      sKeys.put(12, "tvShowModel");
      sKeys.put(13, "classId");
      sKeys.put(14, "recordAdapter");
      sKeys.put(15, "readerName");
      sKeys.put(16, "size");
      sKeys.put(17, "schoolId");
      sKeys.put(18, "grade");
      sKeys.put(19, "attachName");
      sKeys.put(20, "text");
      sKeys.put(21, "state");
      sKeys.put(22, "noticeModel");
    }
  }

  /**
   * Also initialised only on first use, which here is a call to getLayoutId. It maps the tag
   * string on each layout's root to that layout's R.layout id.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same strings that getDataBinder's switch tests for. If the two sets drift
     * apart, getLayoutId and getDataBinder disagree about which tags are valid.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(25);

    static {
      // Every key follows layout/<name>_0, so album_create's root tag resolves to
      // R.layout.album_create.
      sKeys.put("layout/album_create_0", com.syderen.R.layout.album_create);
      sKeys.put("layout/class_activity_fragment_0", com.syderen.R.layout.class_activity_fragment);
      sKeys.put("layout/class_space_0", com.syderen.R.layout.class_space);
      sKeys.put("layout/class_space_video_play_0", com.syderen.R.layout.class_space_video_play);
      sKeys.put("layout/class_space_video_play_lower_version_0", com.syderen.R.layout.class_space_video_play_lower_version);
      sKeys.put("layout/class_timetable_0", com.syderen.R.layout.class_timetable);
      sKeys.put("layout/classmate_space_0", com.syderen.R.layout.classmate_space);
      sKeys.put("layout/classroom_task_item_three_0", com.syderen.R.layout.classroom_task_item_three);
      sKeys.put("layout/classroom_task_three_0", com.syderen.R.layout.classroom_task_three);
      sKeys.put("layout/customer_service_0", com.syderen.R.layout.customer_service);
      sKeys.put("layout/direct_seeding_0", com.syderen.R.layout.direct_seeding);
      sKeys.put("layout/direct_seeding_details_0", com.syderen.R.layout.direct_seeding_details);
      sKeys.put("layout/notice_detail_0", com.syderen.R.layout.notice_detail);
      sKeys.put("layout/notice_item_attach_0", com.syderen.R.layout.notice_item_attach);
      sKeys.put("layout/notice_item_class_0", com.syderen.R.layout.notice_item_class);
      sKeys.put("layout/notice_item_img_0", com.syderen.R.layout.notice_item_img);
      sKeys.put("layout/notice_item_record_0", com.syderen.R.layout.notice_item_record);
      sKeys.put("layout/photo_preview_space_0", com.syderen.R.layout.photo_preview_space);
      sKeys.put("layout/photo_preview_space_new_0", com.syderen.R.layout.photo_preview_space_new);
      sKeys.put("layout/tvshow_0", com.syderen.R.layout.tvshow);
      sKeys.put("layout/tvshow_fragment_0", com.syderen.R.layout.tvshow_fragment);
      sKeys.put("layout/tvshow_item_0", com.syderen.R.layout.tvshow_item);
      sKeys.put("layout/tvshow_main_0", com.syderen.R.layout.tvshow_main);
      sKeys.put("layout/tvshow_player_0", com.syderen.R.layout.tvshow_player);
      sKeys.put("layout/tvshow_topbar_0", com.syderen.R.layout.tvshow_topbar);
    }
  }
}
