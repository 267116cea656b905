/*
 * Stores, looks up and deletes TrafficImage rows in "image_table", keyed by camera ID. Each public
 * method gets the database helper from TrafficImageDatabase.getInstance and runs its SQL inside
 * that helper's use block. insertImage writes the columns by name, and readImage reads the same
 * names back from a cursor, so the names in the insert, the select and readImage must agree.
 * Latitude and longitude are written as text and read back with getDouble.
 */
package app.camera

import android.content.Context
import android.database.Cursor

import com.mivalix.trafmon.singapore.App
import com.mivalix.trafmon.singapore.model.webdata.TrafficImage
import app.database.TrafficImageDatabase.companion as TrafficImageDatabase
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

class TrafficImageRepository(private val context: Context = App.companion.instance) {

    /**
     * Builds a TrafficImage from the row the cursor is already on, finding each column by name.
     * The caller must move the cursor first, and every listed column must be in the query's
     * projection.
     */
    private fun readImage(cursor: Cursor): TrafficImage {
        val imageId = cursor.getLong(cursor.getColumnIndex("image_id"))
        val cameraId = cursor.getString(cursor.getColumnIndex("camera_id"))
        val imageUrl = cursor.getString(cursor.getColumnIndex("image_url"))
        val createDate = cursor.getString(cursor.getColumnIndex("create_date"))
        val latitude = cursor.getDouble(cursor.getColumnIndex("latitude"))
        val longitude = cursor.getDouble(cursor.getColumnIndex("longitude"))
        val imageStream = cursor.getString(cursor.getColumnIndex("image_stream"))

        // The constructor takes latitude and longitude before imageUrl and createDate, which
        // differs from the read order above.
        return TrafficImage(imageId, cameraId, latitude, longitude, imageUrl, createDate, imageStream)
    }

    fun insertImage(image: TrafficImage) {
        TrafficImageDatabase.getInstance(context)
                .use {
                    // Coordinates are stored as their toString text, so 1.3521 becomes "1.3521".
                    insert("image_table",
                            "image_id" to image.imageId,
                            "camera_id" to image.cameraId,
                            "image_url" to image.imageUrl,
                            "create_date" to image.createDate,
                            "latitude" to image.latitude.toString(),
                            "longitude" to image.longitude.toString(),
                            "image_stream" to image.imageStream
                    )
                }
    }

    /**
     * We expect only one image for a camera ID
     */
    fun findByCameraId(cameraId: String): TrafficImage? {
        // The exec lambda assigns this captured var, and it stays null when no row matches the
        // camera ID.
        var image: TrafficImage? = null
        TrafficImageDatabase.getInstance(context)
                .use {
                    select("image_table",
                            "image_id", "camera_id",
                            "image_url", "create_date",
                            "latitude", "longitude",
                            "image_stream"
                    )
                            .where("(camera_id={cameraId})", "cameraId" to cameraId)
                            .exec {
                                // only read the first returned value since we expect
                                // only one possible row
                                if (moveToNext()) {
                                    image = readImage(this)
                                }
                            }
                }

        return image
    }

    /**
     * Delete the images related with this camera ID
     *
     * @param cameraId owner of image to be deleted
     */
    fun deleteByCameraId(cameraId: String) {
        TrafficImageDatabase.getInstance(context)
                .use {
                    // The value is bound to the "?" placeholder, so every row for this camera is
                    // removed, and nothing changes when it has none.
                    val args = listOf(cameraId).toTypedArray()
                    delete("image_table",
                            "camera_id=?",
                            args)
                }
    }

    companion object {
        private val TAG = TrafficImageRepository::class.java.simpleName
    }


}
