package app.content

import androidx.lifecycle.asLiveData
import api.sequencer.ApiSequencer
import api.sequencer.HelloApiResponse
import api.sequencer.NoTabs
import api.sequencer.Tabbed
import app.content.modal.ModalContentPresenter
import app.content.navigation2.NavigationMenuViewModel
import app.content.navigation2.ScreenViewModel
import app.content.navigation2.TabbedContentViewModel
import app.content.pipeline.ContentRequestIntake
import app.content.pipeline.RootContentRequestPipeline
import app.diagnostics.DeviceInformation
import app.renvitro.RenviTroCreator
import app.renvitro.RenviTroImpl
import app.login.LoginHandlerDependencies
import app.login.LoginRequestState
import app.nav.BadgeState
import app.nav.BottomNavigationViewModel
import app.nav.BottomTabConfiguration
import app.nav.BottomTabViewModel
import app.nav.CombinedFlow
import app.nav.IconConfigs
import app.nav.OnClickMenuItemReference
import app.navigation.model.MenuItemViewModel
import app.network.page.LaunchUrlStore
import app.presenter.usermenu.UserMenuDependencies
import app.theme.SiteTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class ContentInitializer(
    val coroutineScope: CoroutineScope,
    val apiSequencer: ApiSequencer,
    val multi: MultiContentManager,
    val multi2: ContentPipelineController,
    val modalContentPresenter: ModalContentPresenter,
    val loginContentPresenter: ModalContentPresenter,
    val loginRequestState: Flow<LoginRequestState>,
    val loginUrl: Flow<String?>,
    val loginTokenHandler: LoginHandlerDependencies,
    val siteRequestRepository: LaunchUrlStore,
    val siteTheme: Flow<SiteTheme?>,
    val userMenuPresenter: UserMenuDependencies,
    val screenViewModel: ScreenViewModel,
    val tabbedContentViewModel: TabbedContentViewModel,
    val bottomNavigationViewModel: BottomNavigationViewModel,
    val contentTabBottomNavigationViewModel: BottomTabViewModel,
    val navigationMenuViewModel: NavigationMenuViewModel,
    val getDeviceInformation: () -> DeviceInformation
) {
    val started = AtomicBoolean(false)


    /**
     * A null or unparsable URL yields "internal". This still throws if RenviTroCreator has not been
     * initialized.
     */
    fun classifyUrl(url: String?): String {
        val linkType = if (url.renviTro()?.isVisible == true)
            "external"
        else
            "internal"
        return linkType
    }

    /**
     * Builds one root pipeline per tab, up to the manager's capacity. It then publishes the tab
     * menu items and badge sources on the main thread.
     */
    internal suspend fun configureTabs(configurations: List<ContentTabConfiguration>) {
        // limit configurations to the number supported by the application
        val supportedConfigurations = configurations.map {
            Config(it.rootUrl)
        }.take(multi.pipelineCapacity)

        // build a root pipeline for each supported tab
        var pipelines = supportedConfigurations.map { config ->
            val pipelineCreator = multi.contentRequestPipelineCreator
            // Each tab gets its own intake. The stack and handler are built around that intake and
            // joined with it before being wrapped as the tab's root pipeline.
            val stack = pipelineCreator.createContentStack()
            val parts = pipelineCreator.createDefaultContentRequestHandlerAndJavaScriptPostInterceptHelper(stack)
            val intake = ContentRequestIntake(parts.contentRequestHandler)
            pipelineCreator.configContentStackAndContentIntake(stack, intake)
            RootContentRequestPipeline(config.rootRenviTro, intake, stack, parts.javaScriptPostInterceptHelper)
        }

        // Started in the manager's own scope and not awaited, so the menu setup below runs while
        // the tabs are still loading. Loading starts at index 0.
        multi.coroutineScope.launch { multi.loadTabs(pipelines, 0) }

        // One shared flow built from the page state. Only the tab whose id is "messaging" receives
        // it.
        val badgeFlow = TabBadgeFlow(apiSequencer.locationState)
        val configBadgeMap = configurations.map { configuration ->
            if (configuration.id == "messaging") {
                BottomTabConfiguration(configuration, badgeFlow)
            } else {
                BottomTabConfiguration(configuration)
            }
        }

        // setup the bottom tab model
        withContext(Dispatchers.Main) {
            // The menu item id is the tab's position in configBadgeMap.
            contentTabBottomNavigationViewModel.bottomNavigationViewModel.menuItems.value =
                configBadgeMap.mapIndexed { index, tabConfig ->
                    val config = tabConfig.contentTabConfiguration

                    // If the icon name is unknown, or a name has no drawable, that icon is left
                    // null.
                    val iconConfiguration = IconConfigs.iconConfigurations[config.tabName]

                    val defaultIcon = iconConfiguration?.let {
                        it.default.let {
                            contentTabBottomNavigationViewModel.getDrawableIdByTabName(it)
                        }
                    }
                    val activeIcon = iconConfiguration?.let {
                        it.active.let {
                            contentTabBottomNavigationViewModel.getDrawableIdByTabName(it)
                        }
                    }

                    MenuItemViewModel(
                        id = index,
                        title = config.title,
                        defaultIconDrawableId = defaultIcon,
                        selectedIconDrawableId = activeIcon,
                        action = OnClickMenuItemReference(contentTabBottomNavigationViewModel)
                    )
                }

            contentTabBottomNavigationViewModel.bottomNavigationViewModel.apply {
                // Badge sources are combined in the same order as the menu items, so position i
                // belongs to item i.
                badgeConfigurationsSource.value = CombinedFlow(configBadgeMap.map {
                    it.badgeConfiguration
                }.toTypedArray()).asLiveData()
            }
        }
    }

    /**
     * Turns the hello response into tab configurations and hands them to configureTabs.
     */
    internal suspend fun applyConfiguration(helloApiResponse: HelloApiResponse) {
        val configurations = helloApiResponse.tabConfiguration.run {
            when (this) {
                is Tabbed -> {
                    this.tabInfos.mapNotNull { tabInfo ->
                        val rootUrl = tabInfo.rootUrl.renviTro()
                        val id = tabInfo.id
                        val tabName = tabInfo.title
                        val iconName = tabInfo.iconName

                        // tabs missing any required value are skipped
                        if (id != null && tabName != null && rootUrl != null && iconName != null) {
                            ContentTabConfiguration(
                                id = id,
                                title = tabName,
                                rootUrl = rootUrl,
                                tabName = iconName
                            )
                        } else {
                            null
                        }
                    }
                }

                is NoTabs -> {
                    // If there are no tabs, the home URL becomes the single root tab. A null home
                    // URL gives an empty list, so no pipelines or menu items are created.
                    helloApiResponse.homeUrl.renviTro()?.let {
                        listOf(
                            ContentTabConfiguration(
                                id = "",
                                title = "",
                                rootUrl = it,
                                tabName = ""
                            )
                        )
                    } ?: listOf()
                }
            }
        }

        configureTabs(configurations)
    }

    /**
     * Maps unread counts to badge states. For example, null or 0 gives Hidden and 3 gives
     * Count(3).
     */
    private class TabBadgeFlow(
        private val upstream: Flow<Int?>
    ) : Flow<BadgeState> {
        override suspend fun collect(collector: FlowCollector<BadgeState>) {
            upstream.collect(TabBadgeMapper(collector))
        }

        private class TabBadgeMapper(
            private val collector: FlowCollector<BadgeState>
        ) : FlowCollector<Int?> {
            override suspend fun emit(value: Int?) {
                val badge = when (value) {
                    null, 0 -> BadgeState.Hidden
                    else -> BadgeState.Count(value)
                }
                collector.emit(badge)
            }
        }
    }


    companion object {
        /**
         * Requires both the app URL and the base URL to be set.
         */
        private fun checkInitialized() {
            if (!(RenviTroCreator.getAppUrl != null &&
                        RenviTroCreator.getBaseUrl != null)
            ) {
                throw Exception("RenviTroCreator.init() must be called before calling create()")
            }
        }

        // Fails before RenviTroCreator is initialized; null for a null string.
        private fun String?.renviTro(): RenviTroImpl? {
            checkInitialized()
            return this?.let {
                // A missing application id throws only when the string is non-null.
                RenviTroImpl(
                    it,
                    RenviTroCreator.getAppUrl!!,
                    RenviTroCreator.getBaseUrl!!,
                    RenviTroCreator.getApplicationId
                        ?: throw UninitializedPropertyAccessException("lateinit property getApplicationId has not been initialized")
                )
            }
        }
    }
}
