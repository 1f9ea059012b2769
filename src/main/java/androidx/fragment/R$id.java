/*
 * Holds three constant int IDs, read as static fields without any instance.
 */
package androidx.fragment;

public final class R$id
{
    public static final int fragment_container_view_tag = 2131362063;
    public static final int special_effects_controller_view_tag = 2131362376;
    public static final int visible_removing_fragment_view_tag = 2131362511;
    
    /**
     * Private so no outside code can create an instance.
     */
    private R$id() {
    }
}
