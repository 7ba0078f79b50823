/*
 * Helpers for views and data-binding adapters: enabling views, picking backgrounds and tints,
 * deciding on a dark theme, gating LiveData, building pressed-state colors, searching view trees
 * and inflating layouts bound to a view model. createView, inflateViewModelView and
 * setContentViewModel all inflate through inflateBoundView. That function binds the model to the
 * viewModel variable, chooses a lifecycle owner and runs the bindings before it returns the root
 * view. The JvmName and JvmMultifileClass annotations merge these functions with the other
 * app.utils extension files into one AppExtensionsKt class for Java callers.
 */
@file:JvmName("AppExtensionsKt")
@file:JvmMultifileClass

package app.utils

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ObservableBindingProperty
import app.navigation.model.LayoutViewModel
import app.navigation.model.adapter.NavigationTabAdapter
import app.theme.TopNavigationBarTheme
import edu.ksom.webmobile.BR
import edu.ksom.webmobile.R
import java.util.Locale
import kotlin.properties.ReadWriteProperty

inline fun setViewEnabled(view: View, isEnabled: Boolean) {
    view.isEnabled = isEnabled
}

/**
 * isDark picks the _dk variant of the browser button background.
 */
fun setBrowserButtonBackground(view: View, isDark: Boolean) {
    view.setBackgroundResource(if (isDark) R.drawable.bg_browser_btn_dk else R.drawable.bg_browser_btn)
}

/**
 * false gives GONE, so the view takes no space in layout.
 */
fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

/**
 * The icon is looked up inside the search edit frame; if either view is missing, nothing is
 * tinted.
 */
inline fun SearchView.setSearchIconColor(color: Int) = findViewById<View>(
        R.id.search_edit_frame
)?.findViewById<ImageView?>(
        R.id.search_mag_icon
)?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

inline fun Drawable.applyDarkFilter(useDarkFilter: Boolean) {
    when (useDarkFilter) {
        // BlendModeColorFilter needs API 29; older versions use the PorterDuff filter. SRC_ATOP
        // paints visible pixels black and keeps alpha.
        true -> colorFilter = when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            true -> BlendModeColorFilter(Color.BLACK, BlendMode.SRC_ATOP)

            false -> PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        }

        // Clearing removes any filter on the drawable, not only one that was set here.
        false -> clearColorFilter()
    }
}

/**
 * A null theme or icon style gives false; the English locale makes the lowercasing independent of
 * the device language, so "DARK" matches.
 */
inline fun TopNavigationBarTheme?.isDarkTheme() = this?.iconStyle?.lowercase(Locale.ENGLISH) == "dark"

/**
 * Emits the source's values only while the toggle is true. When the toggle turns true, the
 * source's current value is sent at once, even if it is unchanged or null. While the toggle is
 * false or unset, the last emitted value stays.
 */
fun <T> LiveData<T>.gatedBy(toggle: LiveData<Boolean>): LiveData<T> {
    val result = MediatorLiveData<T>()
    result.addSource(this) { value ->
        if (toggle.value == true) result.value = value
    }
    result.addSource(toggle) { enabled ->
        if (enabled == true) result.value = this.value
    }
    return result
}

fun <T> observableBinding(fieldId: Int, initialValue: T, onChange: ((Pair<T, T>) -> Unit)? = null): ReadWriteProperty<androidx.databinding.BaseObservable, T> =
        ObservableBindingProperty(fieldId, initialValue, onChange)

/**
 * ColorStateList takes the first state set that matches, so the pressed set comes first; the empty
 * set matches every state and serves as the fallback.
 */
fun pressedColorStateList(defaultColor: Int, pressedColor: Int): ColorStateList =
        ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_pressed), IntArray(0)),
                intArrayOf(pressedColor, defaultColor)
        )

fun ViewGroup.findChildren(predicate: (View) -> Boolean): List<View> =
        children.filter { predicate(it) }.toList()

/**
 * Searches every depth; a ViewGroup that matches is listed and is also searched.
 */
fun ViewGroup.findDescendants(predicate: (View) -> Boolean): List<View> {
    val descendants = ArrayList<View>()
    descendants += findChildren(predicate)
    // Direct matches come first, then each child group's matches, so the list is not in document
    // order.
    descendants += children.filterIsInstance<ViewGroup>().flatMap { it.findDescendants(predicate) }
    return descendants
}

/**
 * attachToRoot is false, so the container only supplies layout parameters and the caller adds the
 * view.
 */
fun <V> inflateBoundView(
    context: Context,
    layoutId: Int,
    viewModel: V,
    container: ViewGroup?,
    lifecycleOwner: LifecycleOwner?
): View = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(context), layoutId, container, false).apply {
    // Binding variable id of the bound model.
    setVariable(BR.viewModel, viewModel)
    // Without an explicit owner, the container's binding supplies one if it has a binding.
    this.lifecycleOwner = lifecycleOwner
            ?: container?.let { DataBindingUtil.findBinding<ViewDataBinding>(it) }?.lifecycleOwner
    // Bindings run now so the returned view is populated before layout.
    executePendingBindings()
}.root

fun inflateViewModelView(context: Context, viewModel: LayoutViewModel, container: ViewGroup?): View {
    val lifecycleOwner = container?.let { DataBindingUtil.findBinding<ViewDataBinding>(it) }?.lifecycleOwner
    return inflateBoundView(context, viewModel.layoutId, viewModel, container, lifecycleOwner)
}

fun createView(container: ViewGroup, viewModel: LayoutViewModel, lifecycleOwner: LifecycleOwner? = null): View =
        inflateBoundView(container.context, viewModel.layoutId, viewModel, container, lifecycleOwner)

/**
 * Replaces all of the group's views with one view for the model; a null model leaves the group
 * empty.
 */
fun setContentViewModel(viewGroup: ViewGroup, viewModel: LayoutViewModel?) {
    viewGroup.removeAllViews()
    if (viewModel != null) {
        viewGroup.addView(createView(viewGroup, viewModel))
    }
}

fun setViewModels(
    view: RecyclerView,
    viewModels: List<LayoutViewModel>?,
    unusedFirstFlag: Boolean?,
    unusedSecondFlag: Boolean?
) {
    // A null list clears the adapter; an existing adapter is reused so the list update is diffed.
    val items = viewModels ?: emptyList()
    // An adapter of any other type is replaced by a new NavigationTabAdapter.
    val adapter = view.adapter as? NavigationTabAdapter
    if (adapter != null) {
        adapter.useDiffUtil = true
        adapter.setViewModels(items)
    } else {
        val newAdapter = NavigationTabAdapter()
        newAdapter.useDiffUtil = true
        newAdapter.setViewModels(items)
        view.adapter = newAdapter
    }
}

fun bindScrollState(view: View, viewModel: app.splash.SplashState?) {
    // The bindings' first pass runs before a state is set.
    if (viewModel == null) return
    // The view is scrolled to the state's retryCount before the listener is attached.
    view.scrollY = viewModel.retryCount
    view.viewTreeObserver.addOnScrollChangedListener(app.ui.bindings.ScrollOffsetListener(viewModel, view))
}
