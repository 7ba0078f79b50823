/*
 * Writes each AppError subtype to a Parcel and reads it back through the shared AppError.CREATOR.
 * Each copy must have the same class and the same toString, so one creator restores every subtype.
 */
package app.error

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppErrorParcelTest {
    @Test
    fun everyErrorComesBackFromAParcelAsItself() {
        val errors = listOf(
            ServerError(500, "Server", "down"), JsonParseError(6938, "JSON", "bad"),
            LocationError(253, "Timeout", "no fix"), ErrorResponse(404, "Missing", "gone")
        )
        for (error in errors) {
            val parcel = Parcel.obtain()
            error.writeToParcel(parcel, 0)
            // Rewinds before reading; otherwise the read would start where the write ended.
            parcel.setDataPosition(0)
            val back = AppError.CREATOR.createFromParcel(parcel)
            assertEquals(error.javaClass, back.javaClass)
            assertEquals(error.toString(), back.toString())
            // Returns the parcel to the pool once each error has been checked.
            parcel.recycle()
        }
    }
}
