package androidx.databinding;

/**
 * The app's binding component; it holds no binding adapters.
 */
public interface DataBindingComponent {
}
