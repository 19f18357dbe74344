/*
 * Maps one JSON city entry and turns a list of them into stored CityModel rows. saveCitiesList
 * registers each photo URL with a MediaDao inside one transaction, then bulk-creates the cities
 * through CityDao and executes the media transaction last.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;

import java.util.ArrayList;
import java.util.List;

public class City {
    private static final String TAG = City.class.getSimpleName();

    /**
     * The id and name are private but are still read directly by the static save method in this
     * class.
     */
    @Expose
    @SerializedName("city_id")
    private Integer cityId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("photo_url")
    public String photoUrl;

    /**
     * Package-private, called by BaseResponse.save only after the city table has been emptied.
     */
    static void saveCitiesList(List<City> cities) {
        List<CityModel> cityModels = new ArrayList<>();
        MediaDao mediaDao = new MediaDao();
        mediaDao.startSingleTransaction();

        for (City c: cities) {
            CityModel city = new CityModel();
            city.setId(c.cityId);
            city.setName(c.name);

            // Each city points to its photo by the media id that add returns.
            city.setPhotosResId(mediaDao.add(c.photoUrl));

            cityModels.add(city);
        }

        CityDao cityDao = new CityDao();
        cityDao.create(cityModels);
        // The media rows registered in the loop are written here, after the cities that refer to
        // them have been created.
        mediaDao.executeTransaction();
    }
}
