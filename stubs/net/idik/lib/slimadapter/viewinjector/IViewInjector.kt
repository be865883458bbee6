// Small working replacement for net.idik slimadapter, which no registry here serves: sets the
// views of one bound row.
package net.idik.lib.slimadapter.viewinjector

import android.view.View

interface IViewInjector {
    fun text(id: Int, text: CharSequence?): IViewInjector
    fun background(id: Int, res: Int): IViewInjector
    fun clicked(id: Int, listener: View.OnClickListener): IViewInjector
}
