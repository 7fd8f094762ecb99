package com.kb.reddyannaipl

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    var sharedPreferences: SharedPreferences? = null
    val handler = Handler(Looper.getMainLooper())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        sharedPreferences = applicationContext.getSharedPreferences("myApp", Context.MODE_PRIVATE)

        // Splash delay, then route to home if a mobile number is stored, otherwise to login
        handler.postDelayed({
            // A missing key defaults to empty and routes to login. LoginActivity stores "mobile"
            // after a successful login.
            val mobile = sharedPreferences!!.getString("mobile","")!!
            if (mobile.length!=0)
            {
                startActivity(Intent(this@MainActivity, HomeActivity::class.java))
                // Finishing the splash keeps Back from returning to it.
                finish()
            }
            else{
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                finish()
            }
        },3000)

    }

    // Leaving the splash before the delay ends cancels the routing, so no screen opens afterwards.
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
