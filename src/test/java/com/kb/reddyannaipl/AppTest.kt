/*
 * Robolectric tests that fill and click the splash, login, register and home screens, with
 * Config's login and signup URLs aimed at a WebApiStub server on a free local port. Each test
 * starts a server with no users, so a test that logs in registers first. Outcomes are read from
 * field errors, button clickability, toasts, the shadow's record of started activities and the
 * "myApp" preferences. Server answers come back on another thread, so await keeps running the main
 * looper until the expected state shows.
 */
package com.kb.reddyannaipl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText

import com.sun.net.httpserver.HttpServer

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val mobile = "9876543210"
    private lateinit var api: HttpServer

    @Before fun startApi() {
        // Port 0 lets the system pick a free port, which is read back from api.address on the next
        // line.
        api = WebApiStub.start(0)
        val base = "http://127.0.0.1:" + api.address.port + "/application_api"
        // These are set before any activity is built in a test, so the screens send their requests
        // to this server.
        Config.LOGIN_URL = "$base/login.php"
        Config.REGISTER_URL = "$base/signup.php"
    }

    @After fun stopApi() = api.stop(0)

    /**
     * This is the same file and mode that HomeActivity reads, so values written here are the ones
     * the screens see.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("myApp", Context.MODE_PRIVATE)

    /**
     * Takes the next recorded start intent off the shadow's queue, so a second call gives the one
     * after it. It returns null when nothing was started.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * setup takes the activity through create, start and resume before each field is filled and
     * the button is clicked. With no fields it only clicks.
     */
    private fun <T : Activity> submit(type: Class<T>, button: Int, vararg fields: Pair<Int, String>): T {
        val activity = Robolectric.buildActivity(type).setup().get()
        for ((id, text) in fields) activity.findViewById<EditText>(id)!!.setText(text)
        activity.findViewById<View>(button)!!.performClick()
        return activity
    }

    /**
     * Polls for up to 20 seconds. It runs main-looper callbacks and sleeps 20 ms so the network
     * thread can progress. The final assert fails the test on timeout.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun splashOpens(): String? {
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Moves the paused looper clock on three seconds so the splash screen's delayed navigation
        // can run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(splash.isFinishing)
        return started(splash)
    }

    @Test fun splashRoutesToLoginWithoutSessionAndHomeWithOne() {
        assertEquals(LoginActivity::class.java.name, splashOpens())
        prefs().edit().putString("mobile", mobile).putString("name", "Asha").commit()
        assertEquals(HomeActivity::class.java.name, splashOpens())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals("Asha", home.tvName!!.text.toString())
    }

    @Test fun loginChecksMobileThenPasswordAndSendsNothing() {
        val login = submit(LoginActivity::class.java, R.id.btnLogin, R.id.etMobile to " 987654321 ", R.id.etPassword to "secret")
        assertEquals("Enter Correct mobile number!!", login.etMobile!!.error?.toString())
        // A clickable button shows that no request began, since a valid submit turns the button
        // off until an answer arrives, as the no-answer test checks.
        assertTrue(login.btnLogin!!.isClickable)
        login.etMobile!!.setText(mobile)
        login.etPassword!!.setText(" abc ")
        login.btnLogin!!.performClick()
        assertEquals("Incorrect Format", login.etPassword!!.error?.toString())
        assertTrue(login.btnLogin!!.isClickable)
    }

    @Test fun registerChecksMobilePasswordAndName() {
        // Each step fixes the field rejected before it, so the next check is reached: five digits,
        // then a three-letter password, then a padded two-letter name.
        val register = submit(RegisterActivity::class.java, R.id.btnRegister, R.id.etName to "Asha", R.id.etMobile to "98765", R.id.etPassword to "secret")
        assertEquals("Enter Correct mobile number!!", register.etMobile!!.error?.toString())
        assertTrue(register.btnRegister!!.isClickable)
        register.etMobile!!.setText(mobile)
        register.etPassword!!.setText("abc")
        register.btnRegister!!.performClick()
        assertEquals("Incorrect Format", register.etPassword!!.error?.toString())
        assertTrue(register.btnRegister!!.isClickable)
        register.etPassword!!.setText("secret")
        register.etName!!.setText(" As ")
        register.btnRegister!!.performClick()
        assertEquals("Enter Correct name!!", register.etName!!.error?.toString())
        assertTrue(register.btnRegister!!.isClickable)
    }

    @Test fun linksOpenTheOtherFormAndWhatsappOpensChat() {
        val login = submit(LoginActivity::class.java, R.id.tvRegister)
        assertEquals(RegisterActivity::class.java.name, started(login))
        val register = submit(RegisterActivity::class.java, R.id.tvLogin)
        assertEquals(LoginActivity::class.java.name, started(register))
        // The earlier started call already took the login intent, so the next one is the chat
        // intent.
        register.btnWhatsapp.performClick()
        val chat = shadowOf(register).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("https://api.whatsapp.com/send?phone=+91 9876500000", chat.dataString)
    }

    /**
     * The default matches the password that login("secret") sends later.
     */
    private fun register(password: String = "secret") =
        submit(RegisterActivity::class.java, R.id.btnRegister, R.id.etName to "Asha", R.id.etMobile to mobile, R.id.etPassword to password)

    private fun login(password: String) =
        submit(LoginActivity::class.java, R.id.btnLogin, R.id.etMobile to mobile, R.id.etPassword to password)

    private fun assertOpenedHome(activity: Activity) {
        // Finishing shows that the answer arrived and the screen moved on. The name "Asha" comes
        // back in the server's data.
        await { activity.isFinishing }
        assertEquals(HomeActivity::class.java.name, started(activity))
        assertEquals(mobile, prefs().getString("mobile", null))
        assertEquals("Asha", prefs().getString("name", null))
    }

    @Test fun registerStoresUserAndOpensHomeThenRefusesSameMobile() {
        assertOpenedHome(register())
        val again = register("other")
        // The stub keeps the first registration, so the repeat is refused and the button turns
        // back on.
        await { again.btnRegister!!.isClickable }
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
    }

    @Test fun loginRefusesWrongPasswordThenOpensHome() {
        assertOpenedHome(register())
        // Clears the session that registration stored, so the later home check proves that login
        // wrote it again.
        prefs().edit().clear().commit()
        val wrong = login("wrong")
        await { wrong.btnLogin!!.isClickable }
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast())
        assertFalse(wrong.isFinishing)
        assertNull(started(wrong))
        assertOpenedHome(login("secret"))
    }

    @Test fun loginWithNoAnswerTurnsButtonBackOn() {
        // With the server stopped the request cannot connect, yet the button must come back on and
        // the screen must stay open.
        api.stop(0)
        val login = login("secret")
        assertFalse(login.btnLogin!!.isClickable)
        await { login.btnLogin!!.isClickable }
        assertFalse(login.isFinishing)
    }
}
