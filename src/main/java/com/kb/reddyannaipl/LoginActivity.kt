/*
 * Shows a login form, checks the mobile number and password on the device, then posts them to the
 * login endpoint with Volley. Each tap makes the button unclickable, and every failure path turns
 * it back on, so only one request is in flight at a time. A reply whose success field is "1"
 * stores the mobile and name in the "myApp" preferences, which the splash screen reads to skip
 * login next time. It then opens the home screen and closes this one.
 */
package com.kb.reddyannaipl

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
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

class LoginActivity : AppCompatActivity() {
    /**
     * Opened in onCreate and written by the login reply handler.
     */
    var sharedPreferences: SharedPreferences? = null

    var etMobile : TextInputEditText? = null
    var etPassword : TextInputEditText? = null
    var btnLogin : Button? = null
    var tvRegister : TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        sharedPreferences = applicationContext.getSharedPreferences("myApp",Context.MODE_PRIVATE)

        etMobile = findViewById(R.id.etMobile)
        etPassword = findViewById(R.id.etPassword)
        btnLogin = findViewById(R.id.btnLogin)
        tvRegister = findViewById(R.id.tvRegister)

        btnLogin!!.setOnClickListener{
            btnLogin!!.isClickable = false
            // Trimmed input shorter than 10 characters, such as "98765", is rejected; there is no
            // upper bound and no check for digits.
            if (etMobile!!.text.toString().trim().isNullOrEmpty() || etMobile!!.text.toString().trim().length<10){
                etMobile!!.error = "Enter Correct mobile number!!"
                btnLogin!!.isClickable = true
            }
            else if (etPassword!!.text.toString().trim().isNullOrEmpty() || etPassword!!.text.toString().trim().length<4){
                // This is reached only once the mobile number passes, so one field at a time gets
                // an error; passwords shorter than 4 trimmed characters fail.
                etPassword!!.error = "Incorrect Format"
                btnLogin!!.isClickable = true
            }
            else{
                // The button stays unclickable until one of the request's listeners turns it back
                // on.
                login()
            }
        }
        tvRegister!!.setOnClickListener(){
            startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))
        }
    }

    private fun login() {
        // A new queue is created for each login, and each listener stops it once the reply or
        // error arrives.
        val queue  = Volley.newRequestQueue(this@LoginActivity)
        val stringRequest = object :StringRequest(Method.POST,Config.LOGIN_URL,
            Response.Listener {
                queue.stop()
                try {
                    val jsonObject = JSONObject(it)
                    // The match on "1" ignores case; any other value, or a missing field, counts
                    // as failure and shows the server's msg text.
                    if (jsonObject.optString("success").equals("1",true)){
                        // A missing "data" object throws JSONException, which is caught below, shown
                        // and turns the button back on.
                        sharedPreferences!!.edit().putString("mobile",jsonObject.getJSONObject("data").optString("mobile")).apply()
                        sharedPreferences!!.edit().putString("name",jsonObject.getJSONObject("data").optString("name")).apply()
                        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                        // Closing this screen keeps Back from returning to the login form.
                        finish()
                    }
                    else{
                        Toast.makeText(this@LoginActivity, jsonObject.optString("msg"), Toast.LENGTH_LONG).show()
                        btnLogin!!.isClickable = true
                    }
                }
                catch (e:JSONException){
                    e.printStackTrace()
                    Toast.makeText(this@LoginActivity, e.message, Toast.LENGTH_LONG).show()
                    btnLogin!!.isClickable = true
                }
            },
                Response.ErrorListener {
                    queue.stop()
                    // Network and HTTP failures end up here, and the button is turned back on so
                    // the user can try again.
                    Toast.makeText(this@LoginActivity, it.message, Toast.LENGTH_LONG).show()
                    btnLogin!!.isClickable = true
                }
        ){
            // Sends the trimmed mobile and password as form fields, the same values the click
            // handler checked.
            override fun getParams(): MutableMap<String, String>? {
                val map = HashMap<String, String>()
                map.put("mobile",etMobile!!.text.toString().trim())
                map.put("password",etPassword!!.text.toString().trim())
                return map
            }
        }
        queue.add(stringRequest)
    }

}
