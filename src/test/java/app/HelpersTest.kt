/*
 * Checks four small helpers on their own: RSA round trips through RsaCipher, PickerResult's map
 * form, SuppressingThrowableHandler and Quotation's parcelling.
 */
package app

import android.os.Parcel
import app.crypto.rsa.RsaCipher
import app.crypto.suppress.SuppressingThrowableHandler
import app.picker.result.PickerResult
import model.Quotation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.KeyPairGenerator
import java.security.spec.InvalidKeySpecException
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun rsaCipherRoundTripsTextsLongerThanOneChunkBothWays() {
        // A fresh 2048-bit pair is made each run; the keys travel as Base64 of their standard
        // encodings, which is the form RsaCipher takes.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val public = Base64.getEncoder().encodeToString(keys.public.encoded)
        val private = Base64.getEncoder().encodeToString(keys.private.encoded)
        // At least 340 bytes in UTF-8, more than one 256-byte RSA-2048 block holds, so both
        // directions must split the text into chunks.
        val text = "行情 quotation ".repeat(20)
        assertEquals(text, RsaCipher.decryptWithPrivateKey(RsaCipher.encryptWithPublicKey(text, public), private))
        assertEquals(text, RsaCipher.decryptWithPublicKey(RsaCipher.encryptWithPrivateKey(text, private), public))
        // A key too short to parse must surface as InvalidKeySpecException.
        assertThrows(InvalidKeySpecException::class.java) { RsaCipher.loadPublicKey("AAAA") }
    }

    @Test
    fun pickerResultKeepsNullEntries() {
        // hashMapOf keeps the null filePath entry, so toMap must keep that key as well for the
        // maps to be equal.
        assertEquals(hashMapOf("isSuccess" to false, "filePath" to null, "errorMessage" to "denied"),
            PickerResult(false, null, "denied").toMap())
    }

    @Test
    fun suppressingThrowableHandlerAddsTheSuppressedException() {
        val cause = IllegalStateException("cause")
        val other = RuntimeException("other")
        SuppressingThrowableHandler().addSuppressed(cause, other)
        assertArrayEquals(arrayOf<Throwable>(other), cause.suppressed)
    }

    @Test
    fun quotationCrossesAParcel() {
        val parcel = Parcel.obtain()
        Quotation("1", "EURUSD", "1.08", null, "0.01", "0.001").writeToParcel(parcel, 0)
        // Rewinds before reading; otherwise reading would start past the written data.
        parcel.setDataPosition(0)
        val read = Quotation.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("1", "EURUSD", "1.08", null, "0.01", "0.001"),
            listOf(read.id, read.symbol, read.price, read.changed, read.buyPrecision, read.sellPrecision))
        parcel.recycle()
    }
}
