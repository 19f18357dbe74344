package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.ArrayList;

/**
 * Upcoming events in query order.
 */
public class EventListModel extends ArrayList<EventModel> {
}
