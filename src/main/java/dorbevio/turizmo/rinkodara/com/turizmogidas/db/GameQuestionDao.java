/*
 * Converts rows of the game tasks table to GameQuestionModel objects and back for the generic Dao
 * base. getByGameId returns the tasks of one game by order number; GameDao calls it for each game
 * it loads. Booleans are stored as 1 or 0. The list of answer options goes through Gson as a JSON
 * string array in one column.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;

import java.util.Arrays;
import java.util.List;

/**
 * Game tasks (new_game_tasks). Answer options are stored as a JSON array.
 */
public class GameQuestionDao extends Dao<GameQuestionModel> {
    /**
     * cursorToEntity reads by position in this order, from 0 for the task id to 22 for the help
     * POI id. Inserting a column in the middle shifts every later index there.
     */
    private static final String[] COLUMNS = {
            DbHelper.game_tasks_task_id,
            DbHelper.game_tasks_game_id,
            DbHelper.game_tasks_order_nr,
            DbHelper.game_tasks_type,
            DbHelper.game_tasks_text,
            DbHelper.game_tasks_lat,
            DbHelper.game_tasks_lng,
            DbHelper.game_tasks_show_task_track,
            DbHelper.game_tasks_show_task_marker,
            DbHelper.game_tasks_show_left_task_distance,
            DbHelper.game_tasks_track,
            DbHelper.game_tasks_radius,
            DbHelper.game_tasks_question_type,
            DbHelper.game_tasks_photo_res_id,
            DbHelper.game_tasks_show_full_photo,
            DbHelper.game_tasks_audio_res_id,
            DbHelper.game_tasks_answer_type,
            DbHelper.game_tasks_option,
            DbHelper.game_tasks_correct_option,
            DbHelper.game_tasks_correct_qr_value,
            DbHelper.game_tasks_help_text,
            DbHelper.game_tasks_help_photo_res_id,
            DbHelper.game_tasks_help_poi_id
    };
    /**
     * One Gson instance per DAO, used for writing and for reading the options column.
     */
    private final Gson gson = new Gson();

    @Override
    public String getTable() {
        return DbHelper.T_GAME_TASKS;
    }

    @Override
    public String getIdField() {
        return DbHelper.game_tasks_task_id;
    }

    @Override
    protected String[] getColumns() {
        return COLUMNS;
    }

    /**
     * The game id is bound as a string argument and the tasks come back in ascending order number,
     * which is the order a game presents them in.
     */
    public List<GameQuestionModel> getByGameId(int gameId) {
        return query(DbHelper.game_tasks_game_id + "=?", new String[]{String.valueOf(gameId)}, DbHelper.game_tasks_order_nr);
    }

    @Override
    protected GameQuestionModel cursorToEntity(Cursor cursor) {
        // Fields are set directly, not through setters; the column index of each read must match
        // its place in COLUMNS.
        GameQuestionModel q = new GameQuestionModel();
        q.taskId = cursor.getInt(0);
        q.gameId = cursor.getInt(1);
        q.orderNr = cursor.getInt(2);
        q.type = cursor.getString(3);
        q.text = cursor.getString(4);
        q.lat = cursor.getDouble(5);
        q.lng = cursor.getDouble(6);
        // The three display flags and showFullPhoto were written as 1 or 0, so > 0 turns them back
        // into booleans.
        q.showTaskTrack = cursor.getInt(7) > 0;
        q.showTaskMarker = cursor.getInt(8) > 0;
        q.showLeftTaskDistance = cursor.getInt(9) > 0;
        q.track = cursor.getString(10);
        q.radius = cursor.getInt(11);
        q.questionType = cursor.getString(12);
        q.photoResId = cursor.getInt(13);
        q.showFullPhoto = cursor.getInt(14) > 0;
        q.audioResId = cursor.getInt(15);
        q.answerType = cursor.getString(16);
        // A SQL NULL in the options column leaves q.options as the model's default. Otherwise the
        // JSON array is parsed, for example ["A","B","C"] gives a three-element list.
        // correctOption is then read as a plain integer next to it.
        if (cursor.getString(17) != null) {
            q.options = Arrays.asList(gson.fromJson(cursor.getString(17), String[].class));
        }
        q.correctOption = cursor.getInt(18);
        q.correctQrValue = cursor.getString(19);
        q.helpText = cursor.getString(20);
        q.helpPhotoResId = cursor.getInt(21);
        q.helpPoiId = cursor.getInt(22);
        return q;
    }

    @Override
    protected ContentValues entityToContentValues(GameQuestionModel q) {
        ContentValues cv = new ContentValues();
        // The task id is written as well, so a stored task keeps the id it came with.
        cv.put(DbHelper.game_tasks_task_id, q.taskId);
        cv.put(DbHelper.game_tasks_game_id, q.gameId);
        cv.put(DbHelper.game_tasks_order_nr, q.orderNr);
        cv.put(DbHelper.game_tasks_type, q.type);
        cv.put(DbHelper.game_tasks_text, q.text);
        cv.put(DbHelper.game_tasks_lat, q.lat);
        cv.put(DbHelper.game_tasks_lng, q.lng);
        cv.put(DbHelper.game_tasks_show_task_track, q.showTaskTrack ? 1 : 0);
        cv.put(DbHelper.game_tasks_show_task_marker, q.showTaskMarker ? 1 : 0);
        cv.put(DbHelper.game_tasks_show_left_task_distance, q.showLeftTaskDistance ? 1 : 0);
        cv.put(DbHelper.game_tasks_track, q.track);
        cv.put(DbHelper.game_tasks_radius, q.radius);
        cv.put(DbHelper.game_tasks_question_type, q.questionType);
        cv.put(DbHelper.game_tasks_photo_res_id, q.photoResId);
        cv.put(DbHelper.game_tasks_show_full_photo, q.showFullPhoto ? 1 : 0);
        cv.put(DbHelper.game_tasks_audio_res_id, q.audioResId);
        cv.put(DbHelper.game_tasks_answer_type, q.answerType);
        // The options list is serialized by Gson, so ["A","B"] is stored as the text ["A","B"] and
        // parsed back by cursorToEntity.
        cv.put(DbHelper.game_tasks_option, gson.toJson(q.options));
        cv.put(DbHelper.game_tasks_correct_option, q.correctOption);
        cv.put(DbHelper.game_tasks_correct_qr_value, q.correctQrValue);
        cv.put(DbHelper.game_tasks_help_text, q.helpText);
        cv.put(DbHelper.game_tasks_help_photo_res_id, q.helpPhotoResId);
        cv.put(DbHelper.game_tasks_help_poi_id, q.helpPoiId);
        return cv;
    }
}
