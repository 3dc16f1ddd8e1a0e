/*
 * Shows the about screen by inflating its layout, writing the build's version name into a text
 * view and setting the host activity's title.
 */
package br.com.syvinix.fragment

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.syvinix.BuildConfig
import br.com.syvinix.R

/**
 * Exibe a versão do app.
 */
class SobreFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        // Passing false leaves attaching the view to the fragment framework, which adds the
        // returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_sobre, container, false)

        // The layout must contain this id, or the next line fails.
        val version = rootView.findViewById<TextView>(R.id.fr_sobre_version)
        version.text = BuildConfig.VERSION_NAME
        activity.setTitle(R.string.drawer_item_sobre)
        return rootView
    }
}
