/*
 * Handles search submissions. It appends the query to the view model's search action URL and opens
 * the result as a link.
 */
package app.ui.bindings

import android.net.Uri
import androidx.appcompat.widget.SearchView
import app.content.navigation2.NavigationMenuHeadingViewModel
import app.renvitro.RenviTroCreator
import app.screen.hosts.SearchHostImpl
import app.databinding.SearchViewBinding

class SearchQueryListener(
    private val host: SearchHost
) : SearchView.OnQueryTextListener {

    /**
     * The host must be a SearchHostImpl whose binding is a SearchViewBinding. The cast is repeated
     * on every access.
     */
    private val binding: SearchViewBinding
        get() = (host as SearchHostImpl)
            .binding as SearchViewBinding

    private val searchViewModel: NavigationMenuHeadingViewModel? get() = binding.viewModel

    /**
     * Returning false leaves text changes to SearchView's default handling.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        when (val vm = searchViewModel) {
            null -> { }
            else -> {
                // A null or blank query is dropped, yet the submit still counts as handled.
                when (val q = query.takeUnless { query.isNullOrBlank() }) {
                    null -> { }
                    else -> {
                        val searchInput = vm.searchInput
                        // For example, name q and query "a b" append q=a%20b to actionUrl.
                        val url = Uri.parse(searchInput.actionUrl).buildUpon()
                            .appendQueryParameter(searchInput.name, q).toString()
                        // If RenviTroCreator returns null for the URL, the submit is consumed
                        // without opening anything.
                        val renviTro = RenviTroCreator.create(url) ?: return true
                        vm.openLink(renviTro)
                    }
                }
            }
        }
        // Every submit is reported as handled, including when there is no view model.
        return true
    }
}
