/*
 * Lets the user view and edit the active group: its name, whether it is locked, whether the user's
 * location is shared with it, its member list, and leaving it. Every server operation is an
 * AsyncCallTasks run with a three-element String array of group ID (or name), payload and action
 * name. Its reply comes back through done(status, Action), which dispatches on the action, writes
 * changes to the stored active group through StaticFunctions and clears the progress indicators.
 * Each action has its own task field that blocks a second request while one is still running, and
 * the enabled state of txtGroupName doubles as the user's admin flag. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, toggles the no-internet overlay.
 */
package de.welsaza.mo.pe.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.adapters.GroupMembersList.GroupsMembersListAdapter;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.customClasses.GroupClass;
import de.welsaza.mo.pe.customClasses.GroupMemberClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.GlobalSession;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;
import de.welsaza.mo.pe.utilities.Utilities;
import de.welsaza.mo.pe.utilities.WidgetValidation;

import java.util.ArrayList;

/**
 * Implements TasksCallback so that each AsyncCallTasks built with this activity reports its result
 * to done.
 */
public class EditGroupActivity extends AppCompatActivity implements TasksCallback {

    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    EditText txtGroupName;
    GroupClass group;
    CheckBox chkLockGrp, chkStpLocationShare;
    /**
     * Assigned in onCreate after the checkbox listeners are attached; the listeners read them only
     * when the user toggles a box, and by then both are set.
     */
    String groupID, accountID;
    /**
     * One task per action: a new request starts only when that action's field is null or FINISHED,
     * so repeated taps on the same control are dropped while a request is in flight, but different
     * actions may overlap. The two leave dialogs each keep their own field and guard.
     */
    AsyncCallTasks mLockTask = null,mShareTask = null, mMembersTask = null, mRenameTask = null, mSaveNameTask = null,mProceedLeavingTask = null, mLeaveTask = null,mHintRenameTask = null;
    /**
     * loading_progress is shown while a task runs; lnrNoInternet and lnrBlock are overlays that
     * are hidden when a connection is present.
     */
    LinearLayout loading_progress,lnrBlock,lnrNoInternet;
    ImageButton btnHint;

    BroadcastReceiver mInternetBroadcastReceiver;

    private GroupsMembersListAdapter mAdapter;
    /**
     * Rebuilt from each GetGroupUsers reply and handed to the adapter; btnLeaveGroup_click
     * replaces it with the adapter's own list.
     */
    ArrayList<GroupMemberClass> mGroupMembersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit_group);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);


            lnrNoInternet = (LinearLayout) findViewById(R.id.lnrNoInternet);
            loading_progress = (LinearLayout) findViewById(R.id.loading_progress);
            lnrBlock = (LinearLayout) findViewById(R.id.lnrBlock);

            mRecyclerView = (RecyclerView) findViewById(R.id.list);
            mRecyclerView.setHasFixedSize(true);
            // One span in vertical orientation gives a plain single-column list.
            mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
            mStaggeredLayoutManager.setSpanCount(1);

            txtGroupName = (EditText) findViewById(R.id.txtGroupName);
            chkLockGrp = (CheckBox) findViewById(R.id.chkLockGrp);
            chkStpLocationShare = (CheckBox) findViewById(R.id.chkStpLocationShare);
            btnHint = (ImageButton) findViewById(R.id.btnHint);
            // The stored active group seeds the form; the member list loaded below may later
            // correct the admin state shown here.
            group = StaticFunctions.Get_Active_Group(EditGroupActivity.this);
            txtGroupName.setText(group.getName());
            // Initial states are set before the listeners are attached, so filling the form does
            // not fire server requests.
            chkLockGrp.setChecked(group.IsRequirPassword());
            // The checkbox means stop sharing, so it shows the inverse of IsLocationShared.
            chkStpLocationShare.setChecked(!group.IsLocationShared());
            final Activity activity = this;
            chkLockGrp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The payload is the account ID plus ";1" when locked or ";0" when unlocked;
                    // for account 42, ticking the box sends "42;1" with action
                    // SetGroupLocked4User.
                    String checked = ";0";
                    if(isChecked)
                    {
                        checked = ";1";
                    }

                    // If a lock request is still running, the toggle only changes the checkbox and
                    // no request is sent.
                    if (mLockTask == null || mLockTask.getStatus() == AsyncTask.Status.FINISHED) {
                        // Both the inline loading layout and the activity-level progress message
                        // are started; done ends both.
                        StaticFunctions.StartProgressMSG(loading_progress);
                        StaticFunctions.StartProgressMSG(activity);
                        // The task gets this activity as its callback and the activity as context;
                        // the members, save and leave tasks use the application context instead.
                        mLockTask = new AsyncCallTasks(EditGroupActivity.this);
                        mLockTask.SetContext(activity);
                        mLockTask.execute(new String[]{groupID, accountID+checked, "SetGroupLocked4User"});
                    }
                }
            });

            chkStpLocationShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Inverted mapping: ticking stop sharing sends ";0" and unticking sends ";1",
                    // so for account 42 a tick sends "42;0".
                    String checked = ";1";
                    if(isChecked)
                    {
                        checked = ";0";
                    }

                    if (mShareTask == null || mShareTask.getStatus() == AsyncTask.Status.FINISHED) {
                        StaticFunctions.StartProgressMSG(loading_progress);
                        StaticFunctions.StartProgressMSG(activity);
                        mShareTask = new AsyncCallTasks(EditGroupActivity.this);
                        mShareTask.SetContext(activity);
                        mShareTask.execute(new String[]{groupID, accountID+checked, "SetLocationSharedWzGroup"});
                    }
                }
            });

            groupID = group.getID();
            accountID = StaticFunctions.GETAccount(EditGroupActivity.this);
            // Non-admins cannot rename: the field is disabled and the hint button hidden. Admins
            // rename by tapping the field, which opens the dialog in changeName.
            if (!group.IsAdmin()) {
                txtGroupName.setEnabled(false);
                btnHint.setVisibility(View.GONE);
            } else {
                txtGroupName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeName();
                    }
                });

            }
            // Loads the members once on creation with an empty payload; the reply is parsed in
            // done under GetGroupUsers.
            if (mMembersTask == null || mMembersTask.getStatus() == AsyncTask.Status.FINISHED) {
                StaticFunctions.StartProgressMSG(loading_progress);
                StaticFunctions.StartProgressMSG(EditGroupActivity.this);
                mMembersTask = new AsyncCallTasks(EditGroupActivity.this);
                mMembersTask.SetContext(getApplicationContext());
                mMembersTask.execute(new String[]{groupID, "", "GetGroupUsers"});
            }

            // Registers the receiver for later changes, then applies the current connection state
            // once so the overlays are correct from the start.
            SetupInternetChecking();
            if(Utilities.IsConnectedToInternet(EditGroupActivity.this))
            {
                lnrBlock.setVisibility(View.GONE);
                lnrNoInternet.setVisibility(View.GONE);

            }
            else {

                // When offline, only the no-internet overlay is shown; lnrBlock keeps whatever
                // visibility the layout gives it.
                lnrNoInternet.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            // Any exception during setup is logged through DBAdapter.addError with this method's
            // own code, and the activity stays open.
            DBAdapter mDBAdapter = new DBAdapter(EditGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1992);
            mDBAdapter.close();
        }
    }
    /**
     * Listens on the local broadcast manager for the app's internet-status action. Only intents
     * carrying the IsConnectedToInternet extra change the overlays, and a missing value is read as
     * false. It must be paired with the unregister call in onDestroy.
     */
    public void SetupInternetChecking()
    {
        mInternetBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking internet connection

                if (intent.hasExtra("IsConnectedToInternet")) {
                    if(intent.getBooleanExtra("IsConnectedToInternet", false))
                    {
                        lnrBlock.setVisibility(View.GONE);
                        lnrNoInternet.setVisibility(View.GONE);

                    }
                    else {

                        lnrNoInternet.setVisibility(View.VISIBLE);

                    }

                }
            }
        };
        // Registered with the application context's LocalBroadcastManager; onDestroy unregisters
        // from that same instance.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mInternetBroadcastReceiver,
                new IntentFilter("de.welsaza.mo.pe.INTENET_STATUS_CHANGED"));
    }
    /**
     * Shows a dialog with an editable copy of the current name. Save validates it with
     * WidgetValidation.isName, copies it into txtGroupName and then sends ChangeGroupName. The
     * field is set before the reply arrives because done saves txtGroupName's text as the new
     * name.
     */
    void changeName() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditGroupActivity.this);
            final Activity activity = this;
            alertDialog.setTitle(R.string.changeGroupName);
            final EditText mName = new EditText(EditGroupActivity.this);
            mName.setText(txtGroupName.getText());
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.addView(mName);
            alertDialog.setView(ll);

            alertDialog.setPositiveButton(R.string.btnSave,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //check name
                            if (WidgetValidation.isName(activity, mName, true)) {
                                //save
                                txtGroupName.setText(mName.getText().toString());
                                // If a rename is still running, the field is already updated but
                                // no second request is sent.
                                if (mRenameTask == null || mRenameTask.getStatus() == AsyncTask.Status.FINISHED) {
                                    StaticFunctions.StartProgressMSG(loading_progress);
                                    StaticFunctions.StartProgressMSG(activity);
                                    mRenameTask = new AsyncCallTasks(EditGroupActivity.this);
                                    mRenameTask.SetContext(activity);
                                    mRenameTask.execute(new String[]{groupID, mName.getText().toString(), "ChangeGroupName"});
                                }
                            }
                        }
                    });
            alertDialog.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel closes the dialog without touching the field.
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(EditGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1993);
            mDBAdapter.close();
        }
    }

    /**
     * Sends the trimmed name with action InsertNewGroup and a payload of the lock flag and the
     * sharing flag as Java booleans, joined by ";". With lock ticked and stop sharing unticked the
     * payload is "true;true". Nothing is sent when the name fails validation.
     */
    public void Save_Name() {
        try {
            final Activity activity = this;
            if (WidgetValidation.isName(activity, txtGroupName, true)) {
                //save
                if (mSaveNameTask == null || mSaveNameTask.getStatus() == AsyncTask.Status.FINISHED) {
                    StaticFunctions.StartProgressMSG(loading_progress);
                    StaticFunctions.StartProgressMSG(activity);
                    mSaveNameTask = new AsyncCallTasks(EditGroupActivity.this);
                    mSaveNameTask.SetContext(getApplicationContext());
                    mSaveNameTask.execute(new String[]{txtGroupName.getText().toString().trim(),
                            chkLockGrp.isChecked() + ";" + !chkStpLocationShare.isChecked(), "InsertNewGroup"});
                }
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(EditGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1994);
            mDBAdapter.close();
        }
    }

    public void btnLeaveGroup_click(View view) {
        try {

            // Does nothing until the member list has loaded, because the admin count and the
            // member list are read from the adapter.
            if(mAdapter!= null)
            {
                int adminNo = mAdapter.getAdminNo();
                mGroupMembersList = mAdapter.getGroupMembers();
                final Activity activity = EditGroupActivity.this;
                // The warning appears when the user is the only admin of a group with other
                // members, and txtGroupName.isEnabled() stands for this user being admin. With
                // three members and one admin who is the user, the assign-admin message appears; a
                // lone member gets the plain confirmation.
                if(mGroupMembersList.size() > 1 && adminNo == 1 && txtGroupName.isEnabled())
                {
                    new AlertDialog.Builder(EditGroupActivity.this)
                            .setMessage(R.string.msgAssignAdminFirst)
                            .setPositiveButton(R.string.btnProceedLeaving, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mProceedLeavingTask == null || mProceedLeavingTask.getStatus() == AsyncTask.Status.FINISHED) {
                                        StaticFunctions.StartProgressMSG(loading_progress);
                                        StaticFunctions.StartProgressMSG(activity);
                                        mProceedLeavingTask = new AsyncCallTasks(EditGroupActivity.this);
                                        mProceedLeavingTask.SetContext(getApplicationContext());
                                        // Proceeding leaves anyway with the same LeaveGroup
                                        // payload as the plain path: the account ID followed by
                                        // ";0".
                                        mProceedLeavingTask.execute(new String[]{groupID, accountID+";0", "LeaveGroup"});
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setCancelable(true)
                            .show();

                }
                else {

                    // Plain yes/no confirmation for every other case.
                    new AlertDialog.Builder(EditGroupActivity.this)
                            .setMessage(R.string.msgLeaveGroup)
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mLeaveTask == null || mLeaveTask.getStatus() == AsyncTask.Status.FINISHED) {
                                        StaticFunctions.StartProgressMSG(loading_progress);
                                        StaticFunctions.StartProgressMSG(activity);
                                        mLeaveTask = new AsyncCallTasks(EditGroupActivity.this);
                                        mLeaveTask.SetContext(getApplicationContext());
                                        mLeaveTask.execute(new String[]{groupID, accountID+";0", "LeaveGroup"});
                                    }
                                }
                            })
                            .show();
                }
            }

        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(EditGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1995);
            mDBAdapter.close();
        }

    }

    /**
     * Offers eight preset names. Picking one sets the field and sends ChangeGroupName directly,
     * without the isName check that changeName uses.
     */
    public void btnHint_click(View view) {
        try {

            final String[] items = new String[8];
            items[0] = getString(R.string.group_name_hint1);
            items[1] = getString(R.string.group_name_hint2);
            items[2] = getString(R.string.group_name_hint3);
            items[3] = getString(R.string.group_name_hint4);
            items[4] = getString(R.string.group_name_hint5);
            items[5] = getString(R.string.group_name_hint6);
            items[6] = getString(R.string.group_name_hint7);
            items[7] = getString(R.string.group_name_hint8);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(EditGroupActivity.this);
            builder.setTitle(R.string.group_name_dialog_hint);
            final Activity activity = this;
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strName = items[which];

                    //save
                    txtGroupName.setText(strName);
                    if (mHintRenameTask == null || mHintRenameTask.getStatus() == AsyncTask.Status.FINISHED) {
                        StaticFunctions.StartProgressMSG(loading_progress);
                        StaticFunctions.StartProgressMSG(activity);
                        mHintRenameTask = new AsyncCallTasks(EditGroupActivity.this);
                        mHintRenameTask.SetContext(activity);
                        mHintRenameTask.execute(new String[]{groupID, strName, "ChangeGroupName"});
                    }
                }
            });
            android.support.v7.app.AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(EditGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1996);
            mDBAdapter.close();
        }
    }

    /**
     * Receives every task reply. Error statuses and one special status are handled first;
     * otherwise the Action string selects how status is parsed. View updates are posted with
     * runOnUiThread, so they run on the main thread whichever thread calls this method.
     */
    @Override
    public void done(String status, String Action) {
        try {
            final String Status = status;
            // Both spellings of the error text are matched case-insensitively, and the dialog is
            // skipped if the activity is already finishing.
            if (status.equalsIgnoreCase("Error Occurred") || status.equalsIgnoreCase("Error Occured")) {
                final Activity activity = this;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(!EditGroupActivity.this.isFinishing()){
                            new AlertDialog.Builder(activity)
                                    .setMessage(R.string.ConnectionFailed)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }


                                    })
                                    .show();
                        }

                    }
                });

            } else if(status.equalsIgnoreCase("-172.83"))
            {
                // This exact status string is answered with
                // StaticFunctions.DispalyUpdateDialog(activity, 1) before any action-specific
                // handling.
                final Activity activity = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StaticFunctions.DispalyUpdateDialog(activity, 1);
                    }
                });
            }
            else if (Action.equals("GetGroupUsers")) {
                final Activity activity = this;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A reply without any ";" is treated as having no members and shows the
                        // empty-results text.
                        if (Status.contains(";")) {
                            if (mGroupMembersList.size() > 0) {
                                mGroupMembersList.clear();
                            }

                            // Members are separated by ":" and fields by ";" in the order user ID,
                            // image URL, name, admin flag, sharing flag. For example,
                            // "7;a.png;Ann;true;false:9;b.png;Bob;false;true" builds Ann (admin,
                            // not sharing) and Bob (not admin, sharing). Boolean.parseBoolean
                            // yields false for anything but "true" in any case.
                            String[] members = Status.split(":");
                            for (int x = 0; x < members.length; x++) {
                                String[] arr = members[x].split(";");
                                GroupMemberClass member = new GroupMemberClass();
                                member.UserId = Integer.parseInt(arr[0].trim());

                                member.ImageURL = arr[1].trim();
                                member.MemberName = arr[2].trim();
                                member.IsAdmin = Boolean.parseBoolean(arr[3].trim());
                                member.IsLocationShared = Boolean.parseBoolean(arr[4].trim());
                                // For the current account's row, a server admin flag that differs
                                // from the stored group switches the rename controls. The stored
                                // group itself is not updated here, so this comparison is made
                                // again on every load.
                                if (accountID.trim().equalsIgnoreCase(member.UserId + "")) {
                                    if (group.IsAdmin() != member.IsAdmin) {
                                        if(!member.IsAdmin)
                                        {
                                            txtGroupName.setEnabled(false);
                                            btnHint.setVisibility(View.GONE);

                                        }
                                        else {
                                            txtGroupName.setEnabled(true);
                                            btnHint.setVisibility(View.VISIBLE);

                                            txtGroupName.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    changeName();
                                                }
                                            });
                                        }
                                    }
                                }
                                mGroupMembersList.add(member);

                            }
                            if (mGroupMembersList.size() > 0) {
                                // The adapter is created once and reused on later loads, receiving
                                // the refreshed list each time.
                                if (mAdapter == null) {
                                    mAdapter = new GroupsMembersListAdapter(getApplicationContext(), activity, groupID, StaticFunctions.GETAccount(getApplicationContext()));
                                }
                                // Admin status is passed as the enabled state of txtGroupName,
                                // which the loop above may just have changed.
                                mAdapter.setIsAdmin(txtGroupName.isEnabled());
                                if (mGroupMembersList.size() > 0)
                                    mAdapter.setGroupMembers(mGroupMembersList);

                                mRecyclerView.setAdapter(mAdapter);
                                findViewById(R.id.ZeroResultsText).setVisibility(View.GONE);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                findViewById(R.id.ZeroResultsText).setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            mRecyclerView.setVisibility(View.GONE);
                            findViewById(R.id.ZeroResultsText).setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
            else  if (Action.equals("LeaveGroup")) {
                // The reply has the form result;removedFlag, for example "true;0". Without a ";"
                // the flag stays empty and the branch for a flag other than "1" is taken.
                String isRemoved = "";
                if (status.contains(";")) {
                    isRemoved =  status.split(";")[1];
                    status =  status.split(";")[0];
                }
                // A flag of "1" keeps the activity open: the adapter is refreshed and
                // SelectAnotherGroupBroadCast is sent.
                if(isRemoved.trim().equalsIgnoreCase("1"))
                {
                    if (status.trim().equalsIgnoreCase("true")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                                StaticFunctions.SelectAnotherGroupBroadCast(getApplicationContext());
                            }
                        });
                    } else {
                        StaticFunctions.ErrorMessageDialog(EditGroupActivity.this);
                    }
                }
                else {
                    // Any other flag with a true result deletes the group locally, broadcasts and
                    // closes the screen; the return skips the EndProgressMSG calls at the end of
                    // this method.
                    if (status.trim().equalsIgnoreCase("true")) {
                        StaticFunctions.Delete_Group(groupID, EditGroupActivity.this);
                        StaticFunctions.SelectAnotherGroupBroadCast(getApplicationContext());

                        finish();
                        return;
                    } else {
                        StaticFunctions.ErrorMessageDialog(EditGroupActivity.this);
                    }
                }



            } else if (Action.equals("SetLocationSharedWzGroup")) {
                // Success flips the stored sharing flag. The group read below still holds the old
                // value, so !group.IsLocationShared() is the new one: if it was true, false is
                // written to the active group, the group record and this device's entry in
                // GlobalSession.
                if (status.trim().equalsIgnoreCase("true")) {
                    final Activity activity = this;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The device lists are filled first when null, because indexOf below
                            // reads them.
                            if (GlobalSession.mDevicesIDs == null) {

                                StaticFunctions.FillDevices(activity);
                            }
                            GroupClass group = StaticFunctions.Get_Active_Group(activity);
                            StaticFunctions.Save_Active_Group(group.getID(), group.getName(), !group.IsLocationShared(),group.IsRequirPassword(), group.IsAdmin(), activity);
                            StaticFunctions.Edit_Group(group.getID(), group.getName(), !group.IsLocationShared(),group.IsRequirPassword(), group.IsAdmin(), activity);


                            // Finds the local device's position in mDevicesIDs and updates the
                            // entry at that same index in mDevicesIsLocationShared.
                            int Index = GlobalSession.mDevicesIDs.indexOf(GlobalSession.mLocalDeviceID.toString());
                            GlobalSession.mDevicesIsLocationShared.set(Index, !group.IsLocationShared());

                            mAdapter.ReverseLocalVisibility();
                        }
                    });

                } else {
                    StaticFunctions.ErrorMessageDialog(EditGroupActivity.this);
                }
            }
            else if (Action.equals("ChangeGroupName")) {
                // The new name is read from txtGroupName, which changeName and btnHint_click set
                // before sending, and is written to both the active group and the group record.
                if (status.trim().equalsIgnoreCase("true")) {
                    GroupClass group = StaticFunctions.Get_Active_Group(EditGroupActivity.this);
                    StaticFunctions.Save_Active_Group(group.getID(), txtGroupName.getText().toString(), group.IsLocationShared(),group.IsRequirPassword(), group.IsAdmin(), EditGroupActivity.this);
                    StaticFunctions.Edit_Group(group.getID(), txtGroupName.getText().toString(), group.IsLocationShared(),group.IsRequirPassword(), group.IsAdmin(), EditGroupActivity.this);
                    StaticFunctions.SelectAnotherGroupBroadCast(EditGroupActivity.this);
                } else {
                    StaticFunctions.ErrorMessageDialog(EditGroupActivity.this);
                }
            }
            else if (Action.equals("SetGroupLocked4User")) {
                // The new lock state is read from the checkbox, not from the reply.
                if (status.trim().equalsIgnoreCase("true")) {
                    GroupClass group = StaticFunctions.Get_Active_Group(EditGroupActivity.this);
                    StaticFunctions.Save_Active_Group(group.getID(), group.getName(), group.IsLocationShared(),chkLockGrp.isChecked(), group.IsAdmin(), EditGroupActivity.this);
                    StaticFunctions.Edit_Group(group.getID(), group.getName(), group.IsLocationShared(),chkLockGrp.isChecked(), group.IsAdmin(), EditGroupActivity.this);
                    StaticFunctions.SelectAnotherGroupBroadCast(EditGroupActivity.this);
                } else {
                    StaticFunctions.ErrorMessageDialog(EditGroupActivity.this);
                }
            }
            else if (Action.equals("SetGroupAdmin")) {
                // For SetGroupAdmin, only an explicit false is reported; any other reply is
                // ignored.
                if (status.trim().equalsIgnoreCase("false")) {
                    StaticFunctions.ErrorMessageDialog(EditGroupActivity.this);
                }
            } else {
                // An unrecognised action shows the generic error dialog.
                StaticFunctions.ErrorMessageDialog(EditGroupActivity.this);
            }

            // Ends both progress indicators started with each request, for every branch except a
            // completed leave; the inline layout is hidden on the UI thread.
            StaticFunctions.EndProgressMSG();
            runOnUiThread(new Runnable() {
                public void run() {
                    StaticFunctions.EndProgressMSG(loading_progress);
                }
            });
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(EditGroupActivity.this);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1991);
            mDBAdapter.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        Intent intent;
        // The Up arrow starts HomeActivity and finishes this screen; all other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                intent = new Intent(EditGroupActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key event with a repeat count of zero is consumed, so holding the key does
        // not start HomeActivity more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent(EditGroupActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the back key in onKeyDown: HomeActivity is started and this screen
        // finished.
        Intent intent = new Intent(EditGroupActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from SetupInternetChecking so that it no longer updates this
        // activity's views.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mInternetBroadcastReceiver);
        super.onDestroy();
    }
}
