// Small working replacement for net.idik slimadapter, which no registry here serves: one row
// layout bound by one injector, with an optional DiffUtil pass when the data is replaced.
package net.idik.lib.slimadapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import net.idik.lib.slimadapter.viewinjector.IViewInjector

/**
 * Binds a copied list to a RecyclerView with one layout and injector; updateData notifies a full
 * change, or after enableDiff dispatches a DiffUtil pass comparing items by equality.
 */
fun interface SlimInjector<T> {
    fun onInject(data: T, injector: IViewInjector)
}

class SlimAdapter private constructor() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var layoutRes = 0
    private var injector: SlimInjector<Any?>? = null
    private var data: List<Any?> = emptyList()
    private var diff = false

    @Suppress("UNCHECKED_CAST")
    fun <T> register(layoutRes: Int, injector: SlimInjector<T>): SlimAdapter {
        // Each call replaces the previous pair, so one row type exists, unlike the library, which
        // registers one per data class.
        this.layoutRes = layoutRes
        this.injector = injector as SlimInjector<Any?>
        return this
    }

    fun enableDiff(): SlimAdapter {
        diff = true
        return this
    }

    fun attachTo(recyclerView: RecyclerView): SlimAdapter {
        recyclerView.adapter = this
        return this
    }

    fun getData(): List<Any?> = data

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newData: List<*>): SlimAdapter {
        val oldData = data
        data = ArrayList(newData)
        if (!diff) {
            notifyDataSetChanged()
            return this
        }
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldData.size
            override fun getNewListSize() = data.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = oldData[oldPosition] == data[newPosition]
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = oldData[oldPosition] == data[newPosition]
        }).dispatchUpdatesTo(this)
        return this
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        injector?.onInject(data[position], object : IViewInjector {
            override fun text(id: Int, text: CharSequence?): IViewInjector {
                itemView.findViewById<TextView>(id).text = text
                return this
            }

            override fun background(id: Int, res: Int): IViewInjector {
                itemView.findViewById<View>(id).setBackgroundResource(res)
                return this
            }

            override fun clicked(id: Int, listener: View.OnClickListener): IViewInjector {
                itemView.findViewById<View>(id).setOnClickListener(listener)
                return this
            }
        })
    }

    companion object {
        @JvmStatic
        fun create() = SlimAdapter()
    }
}
