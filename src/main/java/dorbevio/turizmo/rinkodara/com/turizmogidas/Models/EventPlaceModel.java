package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * The place an event happens at (document referenced by EventModel.placeRef).
 */
public class EventPlaceModel {
}
