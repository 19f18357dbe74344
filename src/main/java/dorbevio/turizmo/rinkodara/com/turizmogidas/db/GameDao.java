/*
 * Converts rows of the games table to GameModel objects and back, on top of the generic Dao base,
 * which is given the table, id column and COLUMNS through the overrides. Each game built from a
 * row also gets its tasks from GameQuestionDao, sorted by order number. getByCityId is the
 * filtered read. updateCachedStatus rewrites one flag of a stored game. deleteAll clears the tasks
 * together with the games.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;

import java.util.List;

/**
 * Games (new_games). Every loaded game comes with its tasks in order.
 */
public class GameDao extends Dao<GameModel> {
    /**
     * cursorToEntity reads values by position in this order: index 0 is the game id, 13 the data
     * size. Adding or moving a column here means shifting those reads.
     */
    private static final String[] COLUMNS = {
            DbHelper.games_game_id,
            DbHelper.games_name,
            DbHelper.games_is_cached,
            DbHelper.games_description,
            DbHelper.games_order_nr,
            DbHelper.games_city_id,
            DbHelper.games_start_lat,
            DbHelper.games_start_lng,
            DbHelper.games_duration,
            DbHelper.games_distance,
            DbHelper.games_difficulty,
            DbHelper.games_photo_res_id,
            DbHelper.games_travel_type,
            DbHelper.games_data_size
    };

    @Override
    public String getTable() {
        return DbHelper.T_GAMES;
    }

    @Override
    public String getIdField() {
        return DbHelper.games_game_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * The city id is bound as a string argument, so city 3 gives the selection city_id=? with
     * ["3"]. The result is sorted by order number, and every returned game runs one more query for
     * its tasks.
     */
    public List<GameModel> getByCityId(int cityId) {
        return query(DbHelper.games_city_id + "=?", new String[]{String.valueOf(cityId)}, DbHelper.games_order_nr);
    }

    /**
     * Writes only the is_cached column, as 1 or 0, of the row whose id equals game.getId(). Other
     * changed fields of the model are not saved, and if no row has that id nothing changes.
     */
    public void updateCachedStatus(GameModel game) {
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.games_is_cached, game.isCached() ? 1 : 0);
        App.getDb().update(getTable(), cv, getIdField() + "=?", new String[]{String.valueOf(game.getId())});
    }

    /**
     * Also clears the tasks, which only exist together with their games.
     */
    @Override
    public void deleteAll() {
        super.deleteAll();
        new GameQuestionDao().deleteAll();
    }

    @Override
    protected GameModel cursorToEntity(Cursor cursor) {
        GameModel game = new GameModel();
        game.setGameID(cursor.getInt(0));
        game.setName(cursor.getString(1));
        game.setIsCached(cursor.getInt(2) > 0);
        game.setDescription(cursor.getString(3));
        game.setOrderNr(cursor.getInt(4));
        game.setCityId(cursor.getInt(5));
        game.setStartLat(cursor.getDouble(6));
        game.setStartLng(cursor.getDouble(7));
        game.setDuration(cursor.getInt(8));
        game.setDistance(cursor.getInt(9));
        game.setDifficulty(cursor.getInt(10));
        game.setPhotosResId(cursor.getInt(11));
        game.setTravelType(cursor.getString(12));
        game.setDataSize(cursor.getLong(13));
        // One extra query per game, so a city with 5 games costs 6 queries in all. The lookup uses
        // getId(), which must already return the id set by setGameID above.
        game.setQuestions(new GameQuestionDao().getByGameId(game.getId()));
        return game;
    }

    @Override
    protected ContentValues entityToContentValues(GameModel game) {
        // Every column is written, including the id. The boolean cached flag is stored as 1 or 0
        // so that the > 0 test in cursorToEntity reads it back. The game's tasks are not part of
        // these values.
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.games_game_id, game.getId());
        cv.put(DbHelper.games_name, game.getName());
        cv.put(DbHelper.games_is_cached, game.isCached() ? 1 : 0);
        cv.put(DbHelper.games_description, game.getDescription());
        cv.put(DbHelper.games_order_nr, game.getOrderNr());
        cv.put(DbHelper.games_city_id, game.getCityId());
        cv.put(DbHelper.games_start_lat, game.getStartLat());
        cv.put(DbHelper.games_start_lng, game.getStartLng());
        cv.put(DbHelper.games_duration, game.getDuration());
        cv.put(DbHelper.games_distance, game.getDistance());
        cv.put(DbHelper.games_difficulty, game.getDifficulty());
        cv.put(DbHelper.games_photo_res_id, game.getPhotosResId());
        cv.put(DbHelper.games_travel_type, game.getTravelType());
        cv.put(DbHelper.games_data_size, game.getDataSize());
        return cv;
    }
}
