/*
 * Maps the app's layout resource ids to view binding objects for Android data binding. A static
 * table turns each of 25 layout ids into a small local constant, and getDataBinder switches on
 * that constant, checks the root view's tag and builds the matching binding class. getLayoutId
 * goes the other way, from a tag string back to a layout id, by reflecting on the R.layout class
 * and then checking the same table. convertBrIdToString reflects on BR to name a property id, and
 * collectDependencies adds one further mapper from the androidx base adapters library.
 */
package welbemex.tordelor;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import edu.ksom.webmobile.BR;
import edu.ksom.webmobile.R;

import app.databinding.BottomNavBinding;
import app.databinding.ContainerBindingImpl;
import app.databinding.ConstraintContainerBinding;
import app.databinding.ContentListBinding;
import app.databinding.DividerItemBinding;
import app.databinding.FrameBindingImpl;
import app.databinding.ListItemBinding;
import app.databinding.LinkTextBinding;
import app.databinding.LoginBinding;
import app.databinding.MainDrawerBinding;
import app.databinding.NavButtonsBinding;
import app.databinding.NavLinkBinding;
import app.databinding.NavMenuBinding;
import app.databinding.PullRefreshWebBinding;
import app.databinding.SearchViewBinding;
import app.databinding.SnackbarAnchorBinding;
import app.databinding.SnackbarBindingImpl;
import app.databinding.SplashBindingImpl;
import app.databinding.TabPagerBinding;
import app.databinding.TextBannerBinding;
import app.databinding.TextItemBinding;
import app.databinding.ToolbarBinding2;
import app.databinding.WebBrowserBindingImpl;
import app.databinding.WebPageBinding;
import app.databinding.WebRefreshBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; every method reads only the static lookup table or the R and BR
 * classes, so one instance can serve any number of calls.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants run from 1 to 25 with no gaps or repeats; 0 is left unused because
   * SparseIntArray.get returns 0 for a key it does not hold, and the methods below treat 0 as "not
   * one of our layouts".
   */
  private static final int LAYOUT_BOTTOMNAVIGATIONVIEWMODEL = 1;

  private static final int LAYOUT_CLOSEUSERMENUVIEWMODEL = 2;

  private static final int LAYOUT_CONNECTIVITYSNACKBAR = 3;

  private static final int LAYOUT_CONTENTVIEWMODEL = 4;

  private static final int LAYOUT_FRAGMENTBROWSER = 5;

  private static final int LAYOUT_FRAGMENTBROWSERNONAV = 6;

  private static final int LAYOUT_FRAGMENTKGO = 7;

  private static final int LAYOUT_FRAGMENTLOGIN = 8;

  private static final int LAYOUT_INTERNALBROWSERCONTROLVIEWMODEL = 9;

  private static final int LAYOUT_NAVIGATIONMENUFOOTERVIEWMODEL = 10;

  private static final int LAYOUT_NAVIGATIONMENULINKVIEWMODEL = 11;

  private static final int LAYOUT_NAVIGATIONMENUSECTIONHEADERVIEWMODEL = 12;

  private static final int LAYOUT_NAVIGATIONMENUSECTIONHEADINGVIEWMODEL = 13;

  private static final int LAYOUT_NAVIGATIONMENUVIEWMODEL = 14;

  private static final int LAYOUT_SCREENVIEWMODEL = 15;

  private static final int LAYOUT_SPLASHDIALOGFRAGMENTVIEWMODEL = 16;

  private static final int LAYOUT_SPLASHVIEWMODEL = 17;

  private static final int LAYOUT_TABBEDCONTENTVIEWMODEL = 18;

  private static final int LAYOUT_TOOLBARVIEWMODEL = 19;

  private static final int LAYOUT_USERMENUSECTIONHEADINGVIEWMODEL = 20;

  private static final int LAYOUT_USERMENUSECTIONLINKVIEWMODEL = 21;

  private static final int LAYOUT_USERMENUVIEWMODEL = 22;

  private static final int LAYOUT_VIEWPAGERVIEWMODEL = 23;

  private static final int LAYOUT_WEBCONTENTVIEWMODEL = 24;

  private static final int LAYOUT_WEBVIEWVIEWMODEL = 25;

  /**
   * Keyed by R.layout id, valued by the local constants above; the initial capacity of 25 equals
   * the number of entries put in below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(25);

  static {
    // Each layout id is put once; if two R.layout ids were ever equal, the later put would
    // silently replace the earlier mapping.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottom_navigation_view_model, LAYOUT_BOTTOMNAVIGATIONVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.close_user_menu_view_model, LAYOUT_CLOSEUSERMENUVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.connectivity_snackbar, LAYOUT_CONNECTIVITYSNACKBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_view_model, LAYOUT_CONTENTVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_browser, LAYOUT_FRAGMENTBROWSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_browser_no_nav, LAYOUT_FRAGMENTBROWSERNONAV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_kgo, LAYOUT_FRAGMENTKGO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.internal_browser_control_view_model, LAYOUT_INTERNALBROWSERCONTROLVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_menu_footer_view_model, LAYOUT_NAVIGATIONMENUFOOTERVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_menu_link_view_model, LAYOUT_NAVIGATIONMENULINKVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_menu_section_header_view_model, LAYOUT_NAVIGATIONMENUSECTIONHEADERVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_menu_section_heading_view_model, LAYOUT_NAVIGATIONMENUSECTIONHEADINGVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.navigation_menu_view_model, LAYOUT_NAVIGATIONMENUVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.screen_view_model, LAYOUT_SCREENVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.splash_dialog_fragment_view_model, LAYOUT_SPLASHDIALOGFRAGMENTVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.splash_view_model, LAYOUT_SPLASHVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tabbed_content_view_model, LAYOUT_TABBEDCONTENTVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.toolbar_view_model, LAYOUT_TOOLBARVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_menu_section_heading_view_model, LAYOUT_USERMENUSECTIONHEADINGVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_menu_section_link_view_model, LAYOUT_USERMENUSECTIONLINKVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_menu_view_model, LAYOUT_USERMENUVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_pager_view_model, LAYOUT_VIEWPAGERVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.web_content_view_model, LAYOUT_WEBCONTENTVIEWMODEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.web_view_view_model, LAYOUT_WEBVIEWVIEWMODEL);
  }

  /**
   * Returns null for a layout id that is not in the table, so the caller can try another mapper;
   * for a known id it either returns a new binding or throws, never null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.fragment_login maps to 8 (LAYOUT_FRAGMENTLOGIN); an id never put in the
    // table yields 0 and falls through to the final null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is checked only after the id is found in the table, so an unknown layout with an
      // untagged view still returns null instead of throwing.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every local constant from 1 to 25 has a case, so no id that passes the check above can
      // reach the end of the switch.
      switch(localizedLayoutId) {
        case  LAYOUT_BOTTOMNAVIGATIONVIEWMODEL: {
          // The tag must be exactly "layout/" plus the layout's resource name plus "_0"; a view
          // tagged for a different layout, or with a different suffix, does not match even if the
          // id does.
          if("layout/bottom_navigation_view_model_0".equals(tag)) {
            return new BottomNavBinding(component, view);
          }
          // Reached when the id is known but the tag names some other layout; the message carries
          // the tag that was received.
          throw new IllegalArgumentException("The tag for bottom_navigation_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_CLOSEUSERMENUVIEWMODEL: {
          if("layout/close_user_menu_view_model_0".equals(tag)) {
            return new TextItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for close_user_menu_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_CONNECTIVITYSNACKBAR: {
          if("layout/connectivity_snackbar_0".equals(tag)) {
            return new SnackbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for connectivity_snackbar is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTVIEWMODEL: {
          if("layout/content_view_model_0".equals(tag)) {
            return new FrameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBROWSER: {
          if("layout/fragment_browser_0".equals(tag)) {
            return new WebBrowserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_browser is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBROWSERNONAV: {
          if("layout/fragment_browser_no_nav_0".equals(tag)) {
            return new WebRefreshBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_browser_no_nav is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTKGO: {
          if("layout/fragment_kgo_0".equals(tag)) {
            return new PullRefreshWebBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_kgo is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGIN: {
          if("layout/fragment_login_0".equals(tag)) {
            return new LoginBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_INTERNALBROWSERCONTROLVIEWMODEL: {
          if("layout/internal_browser_control_view_model_0".equals(tag)) {
            return new NavButtonsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for internal_browser_control_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_NAVIGATIONMENUFOOTERVIEWMODEL: {
          if("layout/navigation_menu_footer_view_model_0".equals(tag)) {
            return new LinkTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for navigation_menu_footer_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_NAVIGATIONMENULINKVIEWMODEL: {
          if("layout/navigation_menu_link_view_model_0".equals(tag)) {
            return new NavLinkBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for navigation_menu_link_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_NAVIGATIONMENUSECTIONHEADERVIEWMODEL: {
          if("layout/navigation_menu_section_header_view_model_0".equals(tag)) {
            return new DividerItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for navigation_menu_section_header_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_NAVIGATIONMENUSECTIONHEADINGVIEWMODEL: {
          if("layout/navigation_menu_section_heading_view_model_0".equals(tag)) {
            return new SearchViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for navigation_menu_section_heading_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_NAVIGATIONMENUVIEWMODEL: {
          if("layout/navigation_menu_view_model_0".equals(tag)) {
            return new NavMenuBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for navigation_menu_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_SCREENVIEWMODEL: {
          if("layout/screen_view_model_0".equals(tag)) {
            return new MainDrawerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for screen_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_SPLASHDIALOGFRAGMENTVIEWMODEL: {
          if("layout/splash_dialog_fragment_view_model_0".equals(tag)) {
            return new SnackbarAnchorBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for splash_dialog_fragment_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_SPLASHVIEWMODEL: {
          if("layout/splash_view_model_0".equals(tag)) {
            return new SplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for splash_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_TABBEDCONTENTVIEWMODEL: {
          if("layout/tabbed_content_view_model_0".equals(tag)) {
            return new ContainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tabbed_content_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_TOOLBARVIEWMODEL: {
          if("layout/toolbar_view_model_0".equals(tag)) {
            return new ToolbarBinding2(component, view);
          }
          throw new IllegalArgumentException("The tag for toolbar_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_USERMENUSECTIONHEADINGVIEWMODEL: {
          if("layout/user_menu_section_heading_view_model_0".equals(tag)) {
            return new TextBannerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for user_menu_section_heading_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_USERMENUSECTIONLINKVIEWMODEL: {
          if("layout/user_menu_section_link_view_model_0".equals(tag)) {
            return new ListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for user_menu_section_link_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_USERMENUVIEWMODEL: {
          if("layout/user_menu_view_model_0".equals(tag)) {
            return new ContentListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for user_menu_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPAGERVIEWMODEL: {
          if("layout/view_pager_view_model_0".equals(tag)) {
            return new TabPagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for view_pager_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_WEBCONTENTVIEWMODEL: {
          if("layout/web_content_view_model_0".equals(tag)) {
            return new ConstraintContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for web_content_view_model is invalid. Received: " + tag);
        }
        case  LAYOUT_WEBVIEWVIEWMODEL: {
          if("layout/web_view_view_model_0".equals(tag)) {
            return new WebPageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for web_view_view_model is invalid. Received: " + tag);
        }
      }
    }
    // Only an id missing from the table reaches this line; every matched id returns or throws
    // inside the switch.
    return null;
  }

  /**
   * The array form looks at the first view's tag only; with a null or empty array it returns null
   * before the table is consulted.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // views[0] is safe here because the length check above has already returned on an empty
      // array.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout has a case in this switch, so after the tag check every call ends in the null
      // below.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Inverse of the table lookup: given a tag, returns the R.layout id only if that id is one of
   * the 25 entries, otherwise 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A tag "layout/<name>_0" names the layout; 0 when it is not one of the layouts above.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    try {
      // substring(7, length - 2) strips the seven characters of "layout/" and the two of "_0";
      // "layout/fragment_login_0" becomes "fragment_login", whose static int field in R.layout is
      // read with a null receiver. A tag of exactly "layout/_0" yields an empty name, which
      // getField rejects.
      int layoutId = R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
      // The id found by reflection must also be in the lookup table; a real layout that this
      // mapper does not handle still gives 0.
      return INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      // NoSuchFieldException and IllegalAccessException both land here, so a tag naming no layout
      // resource gives 0 instead of an exception.
      return 0;
    }
  }

  /**
   * Searches BR's public fields in the order getFields returns them; if two fields held the same
   * value, the first one found would be the name returned.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // BR names each property id; null for an id it does not hold.
    for (java.lang.reflect.Field field : BR.class.getFields()) {
      try {
        // getInt with a null receiver reads the field as a static int.
        if (field.getInt(null) == localId) {
          return field.getName();
        }
      } catch (IllegalAccessException e) {
        // An access failure on any field ends the search at once with null rather than skipping to
        // the next field.
        return null;
      }
    }
    // Reached when no BR field holds localId.
    return null;
  }

  /**
   * Returns a new one-element list on every call; the mapper in it is offered to the data binding
   * framework as a further mapper to consult.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Fully qualified because its simple name DataBinderMapperImpl is the same as this class's.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
