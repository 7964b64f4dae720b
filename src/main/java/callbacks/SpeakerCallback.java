package callbacks;

/**
 * Marks the host that speaks for the item views; ParaLinkMeshItemView.speak casts it to MainActivity.
 */
public interface SpeakerCallback {
}
