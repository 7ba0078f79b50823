package androidx.databinding;

/**
 * The component every binding is built with. The data-binding compiler generates it with a getter
 * per instance binding adapter; this app's adapters are all static, so it has no members.
 */
public interface DataBindingComponent {
}
