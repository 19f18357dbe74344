package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

/**
 * An action of RoutesViewModel. The actions stack up as routeList -> routeClick -> poiClick, so
 * going back moves an action one level up.
 */
public class UpdateAction {
    private String action;
    private boolean onBackPressed = false;

    public UpdateAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public boolean isOnBackPressed() {
        return onBackPressed;
    }

    public void setOnBackPressed(boolean onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    /**
     * poiClick goes back to its route, routeClick to the route list; routeList stays.
     */
    public void moveActionUp() {
        switch (action) {
            case "poiClick":
                action = "routeClick";
                break;
            case "routeClick":
                action = "routeList";
                break;
        }
    }

    @Override
    public String toString() {
        return "UpdateAction{" + action + (onBackPressed ? ", back" : "") + "}";
    }
}
