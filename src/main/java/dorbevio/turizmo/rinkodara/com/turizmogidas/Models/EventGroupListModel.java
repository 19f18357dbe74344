package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.ArrayList;

/**
 * Events of one group query (from a start date, optionally one category), in start order.
 */
public class EventGroupListModel extends ArrayList<EventModel> {
}
