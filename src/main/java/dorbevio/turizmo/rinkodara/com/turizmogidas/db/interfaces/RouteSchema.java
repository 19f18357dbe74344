package dorbevio.turizmo.rinkodara.com.turizmogidas.db.interfaces;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;

/**
 * Interface containing SQL table and columns names for Route
  */
public interface RouteSchema {
    // sqlite table columns:

    // table name
    String TABLE = DbHelper.T_ROUTES;

    // primary key
    String COLUMN_ID = DbHelper.routes_id;

    // All table columns/fields
    String[] COLUMNS = {
            DbHelper.routes_id,
            DbHelper.routes_name,
            DbHelper.routes_share_url,
            DbHelper.routes_thumb_rate,
            DbHelper.routes_distance,
            DbHelper.routes_start_lat,
            DbHelper.routes_start_lng,
            DbHelper.routes_duration,
            DbHelper.routes_travel_type,

            DbHelper.routes_surface_asphalt,
            DbHelper.routes_surface_gravel,
            DbHelper.routes_surface_forest,
            DbHelper.routes_surface_singletrack,

            DbHelper.routes_description,
            DbHelper.routes_download_data_size,
            DbHelper.routes_gpx_res_id,
            DbHelper.routes_audio_res_id,
            DbHelper.routes_thumb_res_id,
            DbHelper.routes_photos_res_ids,

            DbHelper.routes_id, // selected twice
            DbHelper.routes_is_cached,
            DbHelper.routes_user_thumb_vote,

            DbHelper.routes_difficulty,
            DbHelper.routes_order
    };
}
