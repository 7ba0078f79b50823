/*
 * Abstract data-binding base for the drawer screen, keeping the header and content frames, the
 * DrawerLayout and a ScreenViewModel field. MainDrawerBinding fills these from its mapped views
 * and drives the drawer's open and lock state.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import app.content.navigation2.ScreenViewModel;

import com.google.android.material.appbar.AppBarLayout;

public abstract class DrawerBinding extends ViewDataBinding {
    public final FrameLayout content;
    public final DrawerLayout drawerLayout;
    public final FrameLayout header;
    public ScreenViewModel viewModel;

    public DrawerBinding(Object bindingComponent, View view, int localFieldCount, View anchor, AppBarLayout appBarLayout, FrameLayout header, FrameLayout content, DrawerLayout drawerLayout, FrameLayout customView) {
        super(bindingComponent, view, localFieldCount);
        this.header = header;
        this.content = content;
        this.drawerLayout = drawerLayout;
    }
}
