package unnamed;

/** Steps of an office editor screen's life that the editors report as breadcrumbs. */
public enum EditorEvent {
    OPEN, RESTORED_SCREEN, CONFIG_CHANGED, RESUME, STOP, MODEL_READY, CONTENT_READY, OPEN_FAILED, BACK_REQUEST,
    CLOSE_CONFIRMED, FINISH, RECREATING, DESTROY
}
