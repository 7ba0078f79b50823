/*
 * RecyclerView holder that keeps the data binding whose root view it displays.
 */
package app.navigation.model.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BindingViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
