/*
 * A dialog fragment that asks for a group name. Confirm stores a new group with no entries and
 * then broadcasts ACTION_REFRESH_GROUP so group lists reload. Cancel only dismisses. An empty name
 * shows a toast and leaves the dialog open.
 */
package com.lordavia.djmixer.widget;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.djmixer.dao.AudioGroupDao;
import com.lordavia.djmixer.dao.DatabaseHelper;
import com.lordavia.djmixer.entiy.AudioGroup;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixerplayer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Asks a name and stores a new, empty group under it; the group tab reloads on ACTION_REFRESH_GROUP.
 */
public class CreateGroupDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.create_group);
        View view = inflater.inflate(R.layout.dialog_create_group, container, false);
        final EditText nameInput = (EditText) view.findViewById(R.id.et_group_name);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the name is trimmed first, a name of only spaces counts as empty and is
                // refused with the toast.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), R.string.group_name_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
                // A new DAO over the shared DatabaseHelper stores the group before the broadcast
                // is sent, so a list that reloads on the broadcast already finds the new row.
                new AudioGroupDao(DatabaseHelper.getInstance(getActivity()))
                        .insert(new AudioGroup(0, createTime, name, "0", new ArrayList()));
                BroadcastHelper.sendBroadcast(new Intent(BroadcastHelper.ACTION_REFRESH_GROUP));
                dismiss();
            }
        });
        return view;
    }
}
