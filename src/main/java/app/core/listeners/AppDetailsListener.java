package app.core.listeners;

import app.wall.interfaces.FavoriteCallback;

// onEnd(success, verify code ("-1" = unauthorised), message)
public interface AppDetailsListener extends FavoriteCallback {
}
