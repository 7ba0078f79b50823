/*
 * Inflates every layout in the generated mapper's internal lookup under Robolectric and checks
 * that DataBindingUtil gives back the binding it made for each root, and that the mapper maps each
 * layout's tag back to its id.
 */
package welbemex.tordelor

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import edu.ksom.webmobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBinderMapperImplTest {

    @Test
    fun everyMappedLayoutInflatesToItsBindingThroughDataBindingUtil() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val mapper = DataBinderMapperImpl()
        val lookup = DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP
        // The count is pinned at 25, so adding or removing a bound layout means changing this
        // number.
        assertEquals(25, lookup.size())
        for (i in 0 until lookup.size()) {
            val layoutId = lookup.keyAt(i)
            val name = context.resources.getResourceEntryName(layoutId)
            // The FrameLayout parent supplies layout params, and passing false leaves the root
            // detached.
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId, FrameLayout(context), false)
            // The layout's entry name is the failure message, so a failing layout is named.
            assertSame(name, binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
            // the root's layout tag is consumed; the mapper resolves it back to the layout
            assertEquals(name, layoutId, mapper.getLayoutId("layout/${name}_0"))
        }
    }
}
