/*
 * Lists the members of one group (groupID) in a RecyclerView. Each row shows an avatar, the
 * member's name, a marker for members not sharing their location, an admin checkbox and a remove
 * button. The signed-in account's row is labeled as "you", cannot be removed, and its marker is
 * stored in LocalimgInvisible so ReverseLocalVisibility can toggle it later. Admin changes and
 * removals are sent through AsyncCallTasks, with results going to mActivity as a TasksCallback.
 * setIsAdmin must be called before the first bind, because binding unboxes IsAdmin.
 */
package de.welsaza.mo.pe.adapters.GroupMembersList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.asynchronous.AsyncCallTasks;
import de.welsaza.mo.pe.customClasses.GroupMemberClass;
import de.welsaza.mo.pe.db.DBAdapter;
import de.welsaza.mo.pe.globalClasses.StaticFunctions;
import de.welsaza.mo.pe.utilities.TasksCallback;

import java.util.ArrayList;

public class GroupsMembersListAdapter extends RecyclerView.Adapter<GroupsMembersListAdapter.ViewHolder> {
    /**
     * Each task field lets only one request of its kind run at a time. mTask1 is the removal after
     * the last-admin warning, mTask2 the plain removal, and mTask3 the admin flag change. A new
     * request starts only when the field is null or its previous task has finished.
     */
    AsyncCallTasks mTask1 = null;
    AsyncCallTasks mTask2 = null;
    AsyncCallTasks mTask3 = null;
    int mListType = 1;
    int mViewtype;
    String groupID;
    String accountID;
    ArrayList<GroupMemberClass> mGroupsMembersList = new ArrayList<>();
    Context mContext;
    Activity mActivity;
    /**
     * Pixel size of ic_device1, read in the constructor. Both values stay 0 if reading fails, and
     * the bind then leaves the avatar view's size as the layout defines it.
     */
    int avatarIMGWidth;
    int avatarIMGHeight;
    /**
     * Null until setIsAdmin is called; onBindViewHolder then throws while unboxing, and the catch
     * records it with code 1984.
     */
    Boolean IsAdmin;
    /**
     * Assigned while the signed-in user's row is bound and null until then.
     */
    public ImageView LocalimgInvisible;

    public GroupsMembersListAdapter(Context context, Activity activity, String GroupID, String AccountID) {
        mContext = context;
        mActivity = activity;
        groupID = GroupID;
        accountID = AccountID;

        try {
            // Read only the size of the default avatar, without decoding the bitmap
            BitmapFactory.Options dimensions = new BitmapFactory.Options();
            // With inScaled off, the bounds are the drawable's own pixel size, not scaled to the
            // screen density.
            dimensions.inScaled = false;
            dimensions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_device1, dimensions);
            avatarIMGHeight = dimensions.outHeight;
            avatarIMGWidth = dimensions.outWidth;
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the whole list. No notify call is made, so the caller must tell the RecyclerView
     * about the change.
     */
    public void setGroupMembers(ArrayList GroupsMembersList) {
        mGroupsMembersList.clear();
        mGroupsMembersList.addAll(GroupsMembersList);
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change what the next bind
     * shows.
     */
    public ArrayList<GroupMemberClass> getGroupMembers() {
        return mGroupsMembersList;
    }

    /**
     * Needs the user's own row to have been bound first, or LocalimgInvisible is null. VISIBLE
     * becomes INVISIBLE, and any other state, including GONE from a location-sharing member,
     * becomes VISIBLE.
     */
    public void ReverseLocalVisibility() {
        if (LocalimgInvisible.getVisibility() == View.VISIBLE) {
            LocalimgInvisible.setVisibility(View.INVISIBLE);
        } else {
            LocalimgInvisible.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts members whose IsAdmin flag is true, e.g. flags true, false, true give 2. Checkbox
     * changes update these flags at once, so the count includes local edits.
     */
    public int getAdminNo() {
        int adminNo = 0;
        for (int p = 0; p < mGroupsMembersList.size(); p++) {
            if (mGroupsMembersList.get(p).IsAdmin) adminNo = adminNo + 1;
        }
        return adminNo;
    }

    /**
     * Returns the UserId of the last member; on an empty list, get(-1) throws
     * IndexOutOfBoundsException.
     */
    public int lastItemIDInList() {
        return mGroupsMembersList.get(mGroupsMembersList.size() - 1).UserId;
    }

    public void setType(int type) {
        mViewtype = type;
    }

    public void setIsAdmin(Boolean isAdmin) {
        IsAdmin = isAdmin;
    }

    public void setListType(int type) {
        mListType = type;
    }

    @Override
    public int getItemCount() {
        return mGroupsMembersList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_member, parent, false);
        ViewHolder lVH = new ViewHolder(view);

        return lVH;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        int ListSize = mGroupsMembersList.size();
        try {
            if (ListSize > 0) {
                final GroupMemberClass groupMember = mGroupsMembersList.get(position);
                // The marker is shown only for members who do not share their location.
                if (groupMember.IsLocationShared) {
                    holder.imgInvisible.setVisibility(View.GONE);
                } else {
                    holder.imgInvisible.setVisibility(View.VISIBLE);
                }

                // An ImageURL of "-1" means no photo. If loading fails, the default device image
                // is shown and the error is stored with code 1981.
                if (!groupMember.ImageURL.equalsIgnoreCase("-1")) {
                    try {
                        StaticFunctions.LoadPhotoToIMGView(mContext, holder.imgView, groupMember.ImageURL);
                    } catch (Exception e) {
                        holder.imgView.setImageResource(R.drawable.ic_device);
                        DBAdapter mDBAdapter = new DBAdapter(mContext);
                        mDBAdapter.open();
                        mDBAdapter.addError(e.getMessage(), 1981);
                        mDBAdapter.close();
                    }
                } else {
                    holder.imgView.setImageResource(R.drawable.ic_device);
                }


                // Gives every avatar the pixel size of ic_device1, so loaded photos and the
                // default image take up the same space.
                if (avatarIMGHeight > 0 && avatarIMGWidth > 0) {
                    holder.imgView.getLayoutParams().height = avatarIMGHeight;
                    holder.imgView.getLayoutParams().width = avatarIMGWidth;
                }
                // The previous member's listener must not hear this member's flag being set.
                holder.chkIsAdmin.setOnCheckedChangeListener(null);
                holder.chkIsAdmin.setChecked(groupMember.IsAdmin);
                holder.txtMemberName.setText(groupMember.MemberName);
                // Recycled holders may carry the restrictions of an earlier member, so visibility
                // and enabled state are reset before the checks below.
                holder.btnLeaveGroup.setVisibility(View.VISIBLE);
                holder.chkIsAdmin.setEnabled(true);

                // The current account id is compared with the member's UserId as text, ignoring
                // case. On a match, the user cannot remove themselves or change their own admin
                // flag.
                if (StaticFunctions.GETAccount(mContext).equalsIgnoreCase("" + groupMember.UserId)) {
                    holder.btnLeaveGroup.setVisibility(View.GONE);
                    holder.chkIsAdmin.setEnabled(false);
                    holder.txtMemberName.setText(mContext.getString(R.string.ItsYou));

                    LocalimgInvisible = holder.imgInvisible;
                }

                // A viewer who is not an admin gets read-only rows: no remove button and a
                // disabled checkbox for every member.
                if (!IsAdmin) {
                    holder.btnLeaveGroup.setVisibility(View.GONE);
                    holder.chkIsAdmin.setEnabled(false);
                }

                holder.chkIsAdmin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The local flag changes at once, while the request below goes out only
                        // when mTask3 is free.
                        mGroupsMembersList.get(position).IsAdmin = isChecked;

                        // The second argument joins the user id and the flag, e.g. making user 15
                        // an admin sends "15;1" and revoking it sends "15;0".
                        String checked = ";0";
                        if (isChecked) {
                            checked = ";1";
                        }

                        if (mTask3 == null || mTask3.getStatus() == AsyncTask.Status.FINISHED) {
                            StaticFunctions.StartProgressMSG(mActivity);
                            mTask3 = new AsyncCallTasks((TasksCallback) mActivity);
                            mTask3.SetContext(mActivity);
                            mTask3.execute(new String[]{groupID, mGroupsMembersList.get(position).UserId + checked, "SetGroupAdmin"});
                        }
                    }
                });

                holder.btnLeaveGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The count includes checkbox edits made in this adapter.
                            int adminNo = getAdminNo();

                            // The warning path applies only when the group has more than one
                            // member, exactly one admin, and that admin is this member. E.g. 3
                            // members with this member as the sole admin get the warning; a group
                            // with two admins gets the plain confirmation.
                            if (mGroupsMembersList.size() > 1 && adminNo == 1 && groupMember.IsAdmin) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!mActivity.isFinishing()) {
                                            new AlertDialog.Builder(mActivity)
                                                    .setMessage(R.string.msgAssignAdminFirst)
                                                    .setPositiveButton(R.string.btnProceedLeaving, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Proceeding removes the row at the captured
                                                            // position and redraws, then sends LeaveGroup with
                                                            // the adapter's accountID and ";1".
                                                            mGroupsMembersList.remove(position);
                                                            notifyDataSetChanged();

                                                            if (mTask1 == null || mTask1.getStatus() == AsyncTask.Status.FINISHED) {
                                                                StaticFunctions.StartProgressMSG(mActivity);
                                                                mTask1 = new AsyncCallTasks((TasksCallback) mActivity);
                                                                // The task gets the application context, not the
                                                                // activity, to use during its work.
                                                                mTask1.SetContext(mActivity.getApplicationContext());
                                                                mTask1.execute(new String[]{groupID, accountID + ";1", "LeaveGroup"});
                                                            }

                                                        }
                                                    })
                                                    .setNegativeButton(R.string.btnSelectAnAdmin, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Cancelling only closes the dialog, so the user can
                                                            // pick another admin with the checkboxes first.
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        }
                                    }
                                });

                            } else {
                                // For every other case, a yes/no confirmation; no just closes it.
                                new AlertDialog.Builder(mActivity)
                                        .setMessage(R.string.msgRemoveFromGroup)
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Uses the position captured at bind time. The entry
                                                // is removed and redrawn before the request is sent.
                                                mGroupsMembersList.remove(position);
                                                notifyDataSetChanged();

                                                if (mTask2 == null || mTask2.getStatus() == AsyncTask.Status.FINISHED) {
                                                    StaticFunctions.StartProgressMSG(mActivity);
                                                    mTask2 = new AsyncCallTasks((TasksCallback) mActivity);
                                                    mTask2.SetContext(mActivity.getApplicationContext());
                                                    // Sends the removed member's own UserId, e.g. "15;1"
                                                    // for user 15.
                                                    mTask2.execute(new String[]{groupID, groupMember.UserId + ";1", "LeaveGroup"});
                                                }
                                            }
                                        });
                                    }
                                }).show();
                            }
                        } catch (Exception e) {
                            // Failures inside the click handler are stored with code 1986 and the
                            // list stays as it was before the failing step.
                            DBAdapter mDBAdapter = new DBAdapter(mContext);
                            mDBAdapter.open();
                            mDBAdapter.addError(e.getMessage(), 1986);
                            mDBAdapter.close();
                        }
                    }
                });
            }
        } catch (Exception e) {
            DBAdapter mDBAdapter = new DBAdapter(mContext);
            mDBAdapter.open();
            mDBAdapter.addError(e.getMessage(), 1984);
            mDBAdapter.close();
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row, so each bind can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgView,imgInvisible;
        public TextView txtMemberName;
        public CheckBox chkIsAdmin;
        public ImageButton btnLeaveGroup;


        public ViewHolder(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.imgView);
            imgInvisible = (ImageView) itemView.findViewById(R.id.imgInvisible);
            txtMemberName = (TextView) itemView.findViewById(R.id.txtMemberName);
            btnLeaveGroup = (ImageButton) itemView.findViewById(R.id.btnLeaveGroup);
            chkIsAdmin = (CheckBox) itemView.findViewById(R.id.chkIsAdmin);
        }
    }
}
