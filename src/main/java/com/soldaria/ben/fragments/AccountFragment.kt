/*
 * Shows the account screen as a vertical list whose rows come from AccountHelper.getProfileCells,
 * built once the host activity exists; updateUser passes refreshes on to that list's adapter.
 */
package com.soldaria.ben.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldaria.ben.R
import com.soldaria.ben.adapters.AccountAdapter
import com.soldaria.ben.helpers.AccountHelper

class AccountFragment : Fragment() {
    private lateinit var adapter: AccountAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = AccountAdapter(AccountHelper.getProfileCells())
        requireView().findViewById<RecyclerView>(R.id.accoutn_rv).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.accoutn_rv).adapter = adapter
    }

    // update when needed
    fun updateUser() {
        // Only valid after onActivityCreated has run, because adapter is lateinit and reading it
        // earlier throws.
        adapter.updateUser()
    }
}
