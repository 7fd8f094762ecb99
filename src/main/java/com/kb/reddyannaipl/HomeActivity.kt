/*
 * Home screen that shows the name saved in the private "myApp" preferences file, read once in
 * onCreate.
 */
package com.kb.reddyannaipl

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class HomeActivity : AppCompatActivity() {
    var sharedPreferences: SharedPreferences? = null
    var tvName : TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        sharedPreferences = applicationContext.getSharedPreferences("myApp", Context.MODE_PRIVATE)

        // LoginActivity and RegisterActivity store "name" before they open this screen.
        tvName = findViewById(R.id.tvName)
        // A missing "name" key falls back to the empty default, so the label shows blank text
        // instead of failing.
        tvName!!.text = sharedPreferences!!.getString("name","")
    }
}
