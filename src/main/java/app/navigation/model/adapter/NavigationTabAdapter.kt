/*
 * RecyclerView adapter that shows a list of layout view models, each inflated from its own layout
 * through data binding. The layout id doubles as the view type. onCreateViewHolder inflates by
 * that id, and onBindViewHolder sets the model as the binding's viewModel variable. setViewModels
 * replaces the list and then either diffs the old list against the new one or refreshes every row.
 */
package app.navigation.model.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.navigation.model.LayoutViewModel
import edu.ksom.webmobile.BR

class NavigationTabAdapter : RecyclerView.Adapter<BindingViewHolder>() {
    private var viewModels: List<LayoutViewModel> = emptyList()

    /**
     * When false, every list change redraws all rows. Set it before calling setViewModels for it
     * to affect that call.
     */
    var useDiffUtil = true

    override fun getItemCount() = viewModels.size

    // Return the layout id as the type so we know what layout we need to inflate
    override fun getItemViewType(position: Int): Int {
        return viewModels[position].layoutId
    }

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        val viewModel = viewModels[position]
        holder.binding.setVariable(BR.viewModel, viewModel)
        // Applies the binding right away, so the row shows this model before it is laid out rather
        // than on a later frame.
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        // Reuse the lifecycle owner of the binding the parent view belongs to, if there is one.
        val parentLifecycleOwner =
            DataBindingUtil.getBinding<ViewDataBinding>(parent)?.lifecycleOwner

        val inflater = LayoutInflater.from(parent.context)
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, viewType, parent, false)
        // With a null owner, LiveData expressions in the layout are not observed. With the
        // parent's owner, they update while that owner is active.
        binding.lifecycleOwner = parentLifecycleOwner
        return BindingViewHolder(binding)
    }

    fun setViewModels(viewModels: List<LayoutViewModel>) {
        val oldList = this.viewModels
        // Assigned before updates are dispatched, so getItemCount already reports the new size
        // when RecyclerView reacts to them.
        this.viewModels = viewModels

        if (useDiffUtil) {
            // calculateDiff runs on the calling thread, so a long list blocks that thread while it
            // compares.
            val diffUtil = DiffUtil.calculateDiff(TabDiffCallback(oldList, viewModels))
            diffUtil.dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    class TabDiffCallback(
        private val old: List<LayoutViewModel>,
        private val new: List<LayoutViewModel>
    ) :
        DiffUtil.Callback() {

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Identity is the same as full equality. For model classes without their own equals,
            // that means the same instance. A changed model is therefore reported as removed and
            // inserted, not as updated in place.
            return areContentsTheSame(oldItemPosition, newItemPosition)
        }

        override fun getOldListSize(): Int {
            return old.size
        }

        override fun getNewListSize(): Int {
            return new.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // getOrNull returns null for an out-of-range position, so a missing item is treated as
            // equal only to another null.
            return old.getOrNull(oldItemPosition) == new.getOrNull(newItemPosition)
        }
    }
}
