/*
 * Converts location data into Mapbox LatLng lists for drawing and navigating routes. decodeGPX
 * parses a GPX file with a DOM parser and collects every trkpt element's lat and lon attributes in
 * document order. The other two methods convert an Android Location or a list of GeoJSON Points
 * into LatLng objects. All methods are static and keep no state.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.location.Location;
import android.util.Log;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MapsHelper {

    private static final String TAG = MapsHelper.class.getSimpleName();

    public static LatLng locationToLatLng(Location location){
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Returns null when the file is null or cannot be read or parsed, an empty list when the file
     * has no trkpt elements, and otherwise one point per trkpt in document order.
     */
    public static List<LatLng> decodeGPX(File file) {

        List<LatLng> points = new ArrayList<>();
        if (file == null) {
            Log.d(TAG, "ERROR file==null");
            return null;
        }
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities; ignored where the parser does not support these features
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            Log.d(TAG, "External entity features not supported");
        }
        // Entity references are left as nodes instead of being replaced by their content.
        documentBuilderFactory.setExpandEntityReferences(false);
        // The try-with-resources closes the stream whether parsing succeeds or fails.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Log.d(TAG, "Creating document");
            Document document = documentBuilder.parse(inputStream);
            Log.d(TAG, "document created");
            Element element = document.getDocumentElement();
            // Matches trkpt elements at any depth under the root, so points from several track
            // segments are joined into one list.
            NodeList nodeList = element.getElementsByTagName("trkpt");
            for (int index = 0; index < nodeList.getLength(); index++) {
                Node node = nodeList.item(index);
                NamedNodeMap attributes = node.getAttributes();
                // A trkpt without lat or lon, or with a value that is not a number, throws an
                // exception that the catch below turns into null.
                Double latitude = Double.parseDouble(attributes.getNamedItem("lat").getTextContent());
                Double longitude = Double.parseDouble(attributes.getNamedItem("lon").getTextContent());
                points.add(new LatLng(latitude, longitude));
            }
        } catch (ParserConfigurationException | SAXException | IOException | NullPointerException | NumberFormatException e) {
            Log.e(TAG, "ERRPR, could not parse GPX file: " + file.toString());
            e.printStackTrace();
            return null;
        }
        return points;
    }

    /**
     * Reads latitude and longitude through the named accessors, so the longitude-first coordinate
     * order of a GeoJSON Point does not swap the values; the input list must not be null.
     */
    public static List<LatLng> pointsToLatLngs(List<Point> points) {
        Log.d(TAG, "pointsToLatLngs()");
        List<LatLng> latLngs = new ArrayList<>();
        for (Point point : points) {
            latLngs.add(new LatLng(point.latitude(), point.longitude()));
        }
        return latLngs;
    }

}
