/*
 * Holds toolbar state as LiveData for a data-bound layout and turns the theme and image flows into
 * LiveData. The image's name becomes imageUrl, passed through gatedBy with visible. A null
 * imageUrl makes imageMissing true, and imageMissing in turn gates the displayed title. The
 * published menu action is merged from the locally set action and the action supplied by
 * navigation.
 */
package app.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import app.renvitro.MutableRenviTro
import app.navigation.model.LayoutViewModel
import app.theme.TopNavigationBarTheme
import app.utils.gatedBy
import androidx.databinding.ObservableBoolean
import edu.ksom.webmobile.R
import kotlinx.coroutines.flow.Flow

class ToolbarViewModel(
  topNavigationBarTheme: Flow<TopNavigationBarTheme>,
  val navigationMenuAction: LiveData<MenuAction>,
  toolbarImage: Flow<MutableRenviTro?>
): LayoutViewModel(layoutId = R.layout.toolbar_view_model) {
  val busy = ObservableBoolean(false)
  val title = MutableLiveData<String>()

  val topNavigationBarTheme: LiveData<TopNavigationBarTheme> = topNavigationBarTheme.asLiveData()

  val menuItems = MutableLiveData(listOf<ToolbarMenuItem>())

  val currentAction = MutableLiveData<MenuAction>(NoAction)

  val visible = MutableLiveData(true)

  val toolbarImage: LiveData<MutableRenviTro?> = toolbarImage.asLiveData()

  val imageUrl: LiveData<String?> = this.toolbarImage
    .map { it?.name }
    .gatedBy(visible)

  val imageMissing: LiveData<Boolean> = imageUrl.map { it == null }

  val displayTitle: LiveData<String> = title.gatedBy(imageMissing)

  /**
   * Both sources report through observers that are given this mediator and the view model.
   */
  val menuAction = MediatorLiveData<MenuAction>().apply {
    addSource(
      currentAction,
      NavigationValueObserver(
        this@ToolbarViewModel,
        this
      )
    )
    addSource(
      navigationMenuAction, NavigationActionObserver(
        this,
        this@ToolbarViewModel
      )
    )
  }

  /**
   * A missing value counts as NoAction, so a PrimaryAction yields true, while NoAction or no value
   * yields false.
   */
  val navigationMenuVisible: LiveData<Boolean> = menuAction.map { (it ?: NoAction) != NoAction }
}
