package ru.qualarex.smartcart.screen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_tour.*
import ru.qualarex.smartcart.R

/**
 * The tour of the app: what each screen does. Done or Back leaves it.
 */
class TourActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tour)
        btDone.setOnClickListener { finish() }
    }
}
