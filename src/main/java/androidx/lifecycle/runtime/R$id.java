/*
 * Holds one resource identifier constant, view_tree_lifecycle_owner, as a fixed integer value.
 */
package androidx.lifecycle.runtime;

public final class R$id {
    public static final int view_tree_lifecycle_owner = 2131297823;
}
