/*
 * Flattens a menu model into one list of rows for a navigation drawer, mixing section headers and
 * menu items. The constructor walks the non-empty sections, giving consecutive positions and
 * storing headers in sectionTitles and items in items, so each position is in exactly one of the
 * two maps. getItemViewType and getItem both test sectionTitles first, and getView inflates either
 * an item row or a header row, empty or titled. Colours, sizes and spacing come from SiteConfig's
 * theme, read once in the constructor for text colours and again on each getView.
 */
package app.navigation2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.renvitro.LinkInfo;
import app.menu.MenuItem2;
import app.menu.MenuModel;
import app.menu.MenuSection;
import app.site.SiteConfig;
import app.site.ThemeConfig;

import edu.ksom.webmobile.R;

import java.util.List;

public class NavMenuAdapter extends BaseAdapter {
    public static final String TAG = NavMenuAdapter.class.getSimpleName();
    /**
     * Total rows, headers and items together; positions run from 0 to count - 1 with no gaps.
     */
    public int count = 0;
    public SparseArray<String> sectionTitles;
    public SparseArray<MenuItem2> items;
    public ColorStateList textColors;
    public final boolean leftDrawer;

    public NavMenuAdapter(MenuModel menuModel, boolean leftDrawer) {
        sectionTitles = new SparseArray<>();
        items = new SparseArray<>();

        SparseBooleanArray sectionAt = new SparseBooleanArray();
        if (menuModel != null) {
            List<MenuSection> sections = menuModel.getSections();
            if (sections != null) {
                for (MenuSection section : sections) {
                    String sectionTitle = section.title;
                    List<MenuItem2> sectionItems = section.items;
                    // Sections with no items add nothing, not even a header; section.items must be
                    // non-null.
                    if (sectionItems.size() > 0) {
                        // A header is added for a titled section, or for an untitled one after the
                        // first row, which gets an empty title and shows as a spacer. Example:
                        // sections (untitled, [a, b]) and ("More", [c]) give 0 = a, 1 = b, 2 =
                        // "More", 3 = c; an untitled second section puts "" at 2.
                        if (sectionTitle != null || count > 0) {
                            sectionTitles.put(count, sectionTitle != null ? sectionTitle : "");
                            count++;
                        }

                        for (int i = 0; i < sectionItems.size(); i++) {
                            MenuItem2 item = sectionItems.get(i);
                            items.put(count, item);
                            count++;
                        }
                        sectionAt.put(count - 1, true);
                    }
                }
            }
        }

        ThemeConfig theme = SiteConfig.getTheme();
        if (theme == null) {
            Log.w(TAG, "menu adapter got null theme");
            textColors = null;
        } else {
            // ColorStateList takes the first entry whose states match, so pressed must precede the
            // empty set, which matches every state.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[0]
            };
            int[] colors = new int[]{
                    theme.pressedTextColor,
                    theme.textColor
            };
            textColors = new ColorStateList(states, colors);
        }
        this.leftDrawer = leftDrawer;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Header positions return their title String, other positions the MenuItem2; positions
        // outside 0 to count - 1 return null.
        String title = sectionTitles.get(position);
        if (title != null) {
            return title;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MenuItem2 item;
        int imageWidth;
        int type = getItemViewType(position);
        ThemeConfig theme = SiteConfig.getTheme();
        Context context = parent.getContext();

        if (type == 0) {
            // A recycled view is reused only if it is an item row; header rows lack
            // navmenuItemTitle and force a new inflation, and theme styling is applied only at
            // inflation.
            if (view == null || view.findViewById(R.id.navmenuItemTitle) == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navmenu_item, null);
                TextView titleView = (TextView) view.findViewById(R.id.navmenuItemTitle);
                if (textColors != null) {
                    titleView.setTextColor(textColors);
                }
                if (theme != null) {
                    titleView.setTextSize(theme.textSize);
                    view.setBackgroundColor(theme.itemBackgroundColor);
                    TextView subtitleView = (TextView) view.findViewById(R.id.navmenuItemSubtitle);
                    subtitleView.setTextColor(theme.subtitleColor);
                    // Subtitle size is three quarters of the title size, rounded; example: 16
                    // gives 12.
                    subtitleView.setTextSize(Math.round(theme.textSize * 0.75));
                }
            }

            // The cast holds because type 0 means the position is not in sectionTitles.
            item = (MenuItem2) getItem(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.navmenuItemIcon);

            LinkInfo linkInfo = item.linkInfo;
            View textContainer = view.findViewById(R.id.navMenuTextContainer);

            // With linkInfo the icon is loaded by Picasso from its module url and the left padding
            // is set equal to the right; without it the icon is hidden and the left padding
            // becomes the horizontal text padding dimension.
            if (linkInfo != null) {
                com.squareup.picasso.Picasso.get().load(linkInfo.getModule())
                        .into(imageView, null);
                imageView.setVisibility(View.VISIBLE);
                String contentDescription = item.contentDescription;
                if (contentDescription != null) {
                    imageView.setContentDescription(contentDescription);
                }
                textContainer.setPadding(
                        textContainer.getPaddingRight(), textContainer.getPaddingTop(),
                        textContainer.getPaddingRight(), textContainer.getPaddingBottom());
            } else {
                imageWidth = (int) context.getResources().getDimension(R.dimen.navListItemTextHorizontalPadding);
                textContainer.setPadding(
                        imageWidth, textContainer.getPaddingTop(),
                        textContainer.getPaddingRight(), textContainer.getPaddingBottom());
                imageView.setVisibility(View.GONE);
            }

            TextView titleView = (TextView) view.findViewById(R.id.navmenuItemTitle);
            titleView.setText(item.title);
            TextView subtitleView = (TextView) view.findViewById(R.id.navmenuItemSubtitle);
            String subtitle = item.subtitle;
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(View.VISIBLE);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
            // The item's target is stored as the view tag, under the left_drawer_list key for the
            // left drawer and as the plain tag otherwise.
            if (leftDrawer) {
                view.setTag(R.id.left_drawer_list, item.target);
            } else {
                view.setTag(item.target);
            }
        } else if (type == 1) {
            // Header rows are always inflated fresh, ignoring the recycled view; an empty title
            // gets the spacer layout with a minimum height of three theme spacings, example:
            // spacing 8 gives 24.
            if (TextUtils.isEmpty((String) getItem(position))) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navmenu_section_empty, null);
                if (theme != null) {
                    view.setMinimumHeight(theme.spacing * 3);
                    view.setBackgroundColor(theme.sectionBackgroundColor);
                }
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.navmenu_section_heading, null);
                int hPadding = (int) context.getResources().getDimension(R.dimen.navListItemTextHorizontalPadding);
                if (theme != null) {
                    ((TextView) view).setTextColor(theme.sectionTextColor);
                    view.setBackgroundColor(theme.sectionBackgroundColor);
                    // Top padding is three spacings; the other sides use the horizontal text
                    // padding dimension.
                    view.setPadding(hPadding, theme.spacing * 3, hPadding, hPadding);
                }
                ((TextView) view).setText((String) getItem(position));
                // Titled headers are made focusable; spacers are not.
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
            }
        } else {
            // getItemViewType returns only 0 or 1, so this branch is not reached.
            Log.e(TAG, "Problem in drawer adapter - view type out of bounds");
            view = null;
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 1; everything else, including out-of-range positions, is type 0.
        if (sectionTitles.get(position) != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns so the list keeps a separate recycling
        // pool for each row kind.
        return 2;
    }

}
