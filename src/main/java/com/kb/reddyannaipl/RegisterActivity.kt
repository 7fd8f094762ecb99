/*
 * Runs a registration screen: it checks mobile, password and name input locally, then posts them
 * to Config.REGISTER_URL with Volley. On a success response it stores the returned mobile and name
 * in the "myApp" preferences and moves to HomeActivity; otherwise it shows a toast with the server
 * message, parse error or network error. The register button is made unclickable from the first
 * tap until the outcome is known, so one tap sends at most one request. Separate links open a
 * fixed WhatsApp URL or LoginActivity.
 */
package com.kb.reddyannaipl

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.textfield.TextInputEditText

import org.json.JSONException
import org.json.JSONObject

class RegisterActivity : AppCompatActivity() {
    var etName: TextInputEditText? = null
    var etMobile: TextInputEditText? = null
    var etPassword: TextInputEditText? = null
    var btnRegister: Button? = null
    var tvLogin: TextView? = null
    lateinit var btnWhatsapp : Button
    /**
     * Private app preferences; after a successful registration they hold the keys "mobile" and
     * "name".
     */
    var sharedPreferences: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        sharedPreferences = applicationContext.getSharedPreferences("myApp", Context.MODE_PRIVATE)
        etName = findViewById(R.id.etName)
        etMobile = findViewById(R.id.etMobile)
        etPassword = findViewById(R.id.etPassword)
        btnRegister = findViewById(R.id.btnRegister)
        tvLogin = findViewById(R.id.tvLogin)
        btnWhatsapp=findViewById<View>(R.id.btnWhatsapp) as Button
        btnWhatsapp.setOnClickListener {
            val intent =Intent(Intent.ACTION_VIEW)
            intent.data= Uri.parse("https://api.whatsapp.com/send?phone=+91 9876500000")
            startActivity(intent)
        }
        btnRegister!!.setOnClickListener {
            // Each early return and each failure path below turns clicking back on; only a
            // success, which finishes the activity, leaves it off.
            btnRegister!!.setClickable(false)
            // Trimming drops leading and trailing whitespace and control characters only, and the
            // length check counts characters rather than digits, so " 12345 67890 " trims to 11
            // characters and passes.
            val mobile = etMobile!!.text.toString().trim { it <= ' ' };

            // Fields are checked in the order mobile, password, name, so only the first invalid
            // field shows an error per tap.
            if (mobile.isEmpty() || mobile.length < 10){
                etMobile!!.setError("Enter Correct mobile number!!");
                btnRegister!!.setClickable(true)
                return@setOnClickListener
            }

            val password = etPassword!!.text.toString().trim { it <= ' ' };

            if (password.isEmpty() || password.length < 4){
                etPassword!!.setError("Incorrect Format");
                btnRegister!!.setClickable(true)
                return@setOnClickListener
            }

            val name = etName!!.text.toString().trim { it <= ' ' };

            if (name.isEmpty() || name.length < 3){
                etName!!.setError("Enter Correct name!!");
                btnRegister!!.setClickable(true)
                return@setOnClickListener
            }


            register();
        }

        tvLogin!!.setOnClickListener { startActivity(Intent(this@RegisterActivity, LoginActivity::class.java)) }
    }

    private fun register() {
        // Each call builds its own queue, and both listeners stop it once the single response
        // arrives.
        val queue = Volley.newRequestQueue(this)

        val stringRequest = object : StringRequest(Method.POST, Config.REGISTER_URL, Response.Listener { s ->
            queue.stop()
            try {
                val registerResponse = JSONObject(s)

                // The "success" comparison ignores case; any other value, or a missing key, takes
                // the else branch.
                if (registerResponse.optString("success").equals("1", ignoreCase = true)){
                    // getJSONObject throws when "data" is absent, which sends control to the catch
                    // block below.
                    sharedPreferences!!.edit().putString("mobile", registerResponse.getJSONObject("data").optString("mobile")).apply();
                    sharedPreferences!!.edit().putString("name", registerResponse.getJSONObject("data").optString("name")).apply();

                    startActivity(Intent(this@RegisterActivity, HomeActivity::class.java));
                    // Finishing removes this screen, so Back from HomeActivity does not return to
                    // the form.
                    finish();
                }else{
                    Toast.makeText(this@RegisterActivity, registerResponse.optString("msg"), Toast.LENGTH_LONG).show();
                    btnRegister!!.setClickable(true)
                }

            } catch (e: JSONException) {
                e.printStackTrace();
                Toast.makeText(this@RegisterActivity, e.message, Toast.LENGTH_LONG).show();
                btnRegister!!.setClickable(true)
            }
        }, Response.ErrorListener { volleyError ->
            queue.stop()
            Toast.makeText(this@RegisterActivity, volleyError.message, Toast.LENGTH_LONG).show()
            btnRegister!!.setClickable(true)
        }) {
            // The fields are read again when Volley builds the request and are trimmed the same
            // way as in validation. They are sent as a form-encoded POST body.
            protected override fun getParams(): Map<String, String> {
                val params: HashMap<String, String> = HashMap()
                params.put("mobile", etMobile!!.text.toString().trim { it <= ' ' })
                params.put("password", etPassword!!.text.toString().trim { it <= ' ' })
                params.put("name", etName!!.text.toString().trim { it <= ' ' })
                return params
            }
        }

        queue.add(stringRequest);
    }
}
