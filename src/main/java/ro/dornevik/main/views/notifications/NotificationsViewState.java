/*
 * Three display states for the notifications screen: loading, nothing found, or the list.
 */
package ro.dornevik.main.views.notifications;

public enum NotificationsViewState {
    LOADING_SCREEN,
    NO_ITEM_FOUND,
    LIST_VIEW
}
