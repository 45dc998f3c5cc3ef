package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Created by DataBindingUtil with no arguments. It asks the app's mapper
 * (com.syderen.DataBinderMapperImpl), then the mappers that one lists in collectDependencies();
 * the first non-null or non-zero answer wins. Subclasses answer for their own
 * layouts by overriding every lookup.
 */
public class DataBinderMapper {
  /** minSdkVersion of the manifest; ViewDataBinding keeps binding tags by id at 14 and above. */
  static final int TARGET_MIN_SDK = 16;

  private List<DataBinderMapper> mMappers;

  private synchronized List<DataBinderMapper> mappers() {
    if (mMappers == null) {
      DataBinderMapper app = new com.syderen.DataBinderMapperImpl();
      List<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>();
      mappers.add(app);
      mappers.addAll(app.collectDependencies());
      mMappers = mappers;
    }
    return mMappers;
  }

  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    for (DataBinderMapper mapper : mappers()) {
      ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
      if (binding != null) {
        return binding;
      }
    }
    return null;
  }

  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    for (DataBinderMapper mapper : mappers()) {
      ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
      if (binding != null) {
        return binding;
      }
    }
    return null;
  }

  public int getLayoutId(String tag) {
    for (DataBinderMapper mapper : mappers()) {
      int layoutId = mapper.getLayoutId(tag);
      if (layoutId != 0) {
        return layoutId;
      }
    }
    return 0;
  }

  public String convertBrIdToString(int id) {
    for (DataBinderMapper mapper : mappers()) {
      String name = mapper.convertBrIdToString(id);
      if (name != null) {
        return name;
      }
    }
    return null;
  }

  /** The mappers this one asks, in order. */
  public List<DataBinderMapper> collectDependencies() {
    return new ArrayList<DataBinderMapper>(mappers());
  }
}
