/*
 * Lazily created singleton that links the SDK to Firebase for four things: analytics events, a
 * per-site kill switch, rewards QR code data and the instance id token. The kill switch keeps one
 * Realtime Database listener on the site's node, along with its site id, owning activity and
 * dialog. When the node's isActive is the string "true", it shows a non-cancelable dialog whose
 * button opens a web page; otherwise it dismisses that dialog. unregisterFirebaseEventListener
 * removes the listener only when it is given the same activity that registered it. The QR code
 * section likewise keeps a single listener, replaced on each request, that forwards the node's
 * value to a callback.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseQrCodeCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.QrCodeFirebaseDatabaseNetworkModel;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricAppErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

public class FirebaseManager implements FirebaseManagerSdkInhouseLink{

	/**
	 * Created on the first getInstance call. The synchronized method stops concurrent first calls
	 * from creating two instances.
	 */
	private static FirebaseManager instance;
	private static final String VERSION_OF_FIREBASE_DATABASE_CONFIG_TO_USE = "v1";
	private static final String FIREBASE_DATABASE_TRUE = "true";
	private static final String QR_CODE_KEY = "qrCode";
	private static final String KILL_SWITCH_KEY = "killSwitch";

	/**
	 * With qrCodeID "abc", the node read is "v1/qrCode/abc".
	 */
	private static final String REWARDS_QR_CODE_DATA_WITHOUT_SITE_ID = VERSION_OF_FIREBASE_DATABASE_CONFIG_TO_USE + "/" + QR_CODE_KEY + "/";
	/**
	 * With site id "42", the kill switch node is "v1/killSwitch/42". Both registration and removal
	 * build this same path.
	 */
	private static final String KILL_SWITCH_REF_PATH_WITHOUT_SITE_ID = VERSION_OF_FIREBASE_DATABASE_CONFIG_TO_USE + "/" + KILL_SWITCH_KEY + "/";
	private String siteIdFromToken;
	private AppCompatActivity listeningActivity;
	private ValueEventListener valueEventListener;
	/**
	 * Latest state seen by the listener. It is true only when the node's isActive equals "true"
	 * exactly, so "TRUE" or a missing value counts as inactive.
	 */
	private boolean hasKillSwitchBeenSeenAsActive;
	private AlertDialog dialog; // <-- This is the kill switch AlertDialog
	private DatabaseReference qrCodeReference;
	private ValueEventListener qrCodeValueEventListener;

	//======================
	// Constructor
	//======================
	private FirebaseManager()
	{
	}

	//======================
	// Singleton
	//======================
	public static synchronized FirebaseManager getInstance()
	{
		if(instance == null)
		{
			instance = new FirebaseManager();
		}

		return instance;
	}

	@Override
	public void doFirebaseLogging(FirebaseLogEventKey key, Map<String, String> parameters)
	{
		Bundle firebaseBundle = new Bundle();
		// parameters must not be null. Each value is stored as a string under its own key.
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			firebaseBundle.putString(entry.getKey(), entry.getValue());
		}
		doFirebaseLogging(key, firebaseBundle);
	}

	@Override
	public void doFirebaseLogging(FirebaseLogEventKey eventLoggingKey, Bundle eventParamsBundle)
	{
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(DalbenexContextManager.getApplicationContext());
		// The event name is the enum constant's name() exactly as declared.
		firebaseAnalytics.logEvent(eventLoggingKey.name(), eventParamsBundle);
	}

	//============
	// Activity lifecycle
	//============
	@Override
	public void handleFirebaseKillSwitchCheckAndBlockIfActive(final AppCompatActivity activity, String siteId)
	{
		// The site id is kept so unregisterFirebaseEventListener can rebuild the same reference
		// path. Only the latest site and listener are kept, so the earlier screen's listener is
		// removed first.
		unregisterFirebaseEventListener(listeningActivity);
		this.siteIdFromToken = siteId;
		this.listeningActivity = activity;

		//======================
		// Firebase Checking
		//======================
		// Get the Database and all the keys for it

		FirebaseDatabase database = FirebaseDatabase.getInstance();
		DatabaseReference killSwitchReferenceToSpecificSite =
				database.getReference(KILL_SWITCH_REF_PATH_WITHOUT_SITE_ID + siteId);

		valueEventListener = new ValueEventListener()
		{
			@Override
			public void onDataChange(final DataSnapshot dataSnapshot)
			{
				// Maps the node's fields onto the model. The result is null when the node does not
				// exist, which is treated as inactive.
				final KillSwitchFirebaseDatabaseModel killSwitchFirebaseDatabaseModel = dataSnapshot.getValue(KillSwitchFirebaseDatabaseModel.class);

				if (killSwitchFirebaseDatabaseModel != null)
				{
					hasKillSwitchBeenSeenAsActive = FIREBASE_DATABASE_TRUE.equals(killSwitchFirebaseDatabaseModel.getIsActive());
				}
				else
				{
					hasKillSwitchBeenSeenAsActive = false;
				}

				// Set up the dialog box if the app should be shut down, remove it otherwise
				if(hasKillSwitchBeenSeenAsActive)
				{
					// Each active update builds a new dialog after dismissing the earlier one, and
					// the field keeps only the most recent one.
					if(dialog != null)
					{
						dialog.dismiss();
					}
					// Built on the activity captured at registration, which is the screen the
					// dialog blocks.
					dialog = new AlertDialog.Builder(activity).create();
					dialog.setTitle(killSwitchFirebaseDatabaseModel.getAlertTitle());
					dialog.setMessage(killSwitchFirebaseDatabaseModel.getCauseDescription());
					// Not cancelable, so back presses and outside taps cannot close it while the
					// switch is active.
					dialog.setCancelable(false);
					// This no-op handler only makes the dialog create the button. Its default
					// click would dismiss the dialog, so the onShow listener below replaces it.
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, killSwitchFirebaseDatabaseModel.getButtonText(), new DialogInterface.OnClickListener()
					{
						public void onClick(final DialogInterface dialog, final int which)
						{
							// Do nothing
						}
					});

					// getButton returns null until the dialog is shown, so the button is styled
					// and rewired here.
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						public void onShow(final DialogInterface dialogInterface)
						{
							final AlertDialog alertDialog = ((AlertDialog) dialogInterface);
							final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
							button.setTextColor(Color.BLUE);
							// Replacing the button's own click listener skips the dialog's
							// automatic dismiss, so a tap opens the web page while the dialog
							// stays up.
							button.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(final View v)
								{
									final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
									browserIntent.setData(Uri.parse(killSwitchFirebaseDatabaseModel.getMobileWebUrl()));
									activity.startActivity(browserIntent);
								}
							});
						}
					});
					dialog.show();
				}
				else
				{
					// For an inactive or missing node, any showing dialog is dismissed but stays
					// in the field.
					if(dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onCancelled(final DatabaseError databaseError)
			{
				// Read errors are only logged, formatted as code|message|details. The dialog keeps
				// its last state.
				FabricWrapper.logAppError(new FabricAppErrorEvent("KillSwitch: DB_ERR: " + databaseError.getCode() + "|" + databaseError.getMessage() + "|" + databaseError.getDetails()));
			}
		};

		// Firebase delivers the current value once and then every change, until the listener is
		// removed.
		killSwitchReferenceToSpecificSite.addValueEventListener(valueEventListener);
	}

	@Override
	public void unregisterFirebaseEventListener(AppCompatActivity pausedActivity)
	{
		FirebaseDatabase database = FirebaseDatabase.getInstance();
		// Rebuilds the path from the stored site id, because removal needs a reference to the same
		// node.
		DatabaseReference killSwitchReferenceToSpecificSite =
				database.getReference(KILL_SWITCH_REF_PATH_WITHOUT_SITE_ID + siteIdFromToken);

		// Only the screen that added the listener removes it, with its dialog; the next resume adds
		// it again.
		if(valueEventListener != null && killSwitchReferenceToSpecificSite != null && pausedActivity == listeningActivity)
		{
			// A call from any other activity leaves the listener in place. Nulling the field below
			// makes repeated calls no-ops.
			killSwitchReferenceToSpecificSite.removeEventListener(valueEventListener);
			valueEventListener = null;
			if(dialog != null)
			{
				dialog.dismiss();
			}
		}
	}

	//============
	// QRCode Section
	//============
	@Override
	public void getCurrentRewardsQrCodeData(String qrCodeID, final FirebaseQrCodeCallback firebaseQrCodeCallback)
	{
		final FirebaseDatabase database = FirebaseDatabase.getInstance();
		// The callback runs on the first read and on every later change, until the next request
		// replaces its listener. The model is null when the node does not exist.
		if (qrCodeReference != null) {
			// Skipped on the first request, when no reference exists yet.
			qrCodeReference.removeEventListener(qrCodeValueEventListener);
		}
		qrCodeReference = database.getReference(REWARDS_QR_CODE_DATA_WITHOUT_SITE_ID + qrCodeID);
		// addValueEventListener returns the listener it was given, which is kept so the next
		// request can remove it.
		qrCodeValueEventListener = qrCodeReference.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(final DataSnapshot dataSnapshot) {
				final QrCodeFirebaseDatabaseNetworkModel qrCodeModel = dataSnapshot.getValue(QrCodeFirebaseDatabaseNetworkModel.class);
				// A null callback still leaves the listener registered; its updates are simply
				// discarded.
				if (firebaseQrCodeCallback != null) {
					firebaseQrCodeCallback.qrCodeInformationGathered(qrCodeModel);
				}
			}

			@Override
			public void onCancelled(final DatabaseError databaseError) {
				FabricWrapper.logAppError(new FabricAppErrorEvent("QRCode: DB_ERR: " + databaseError.getCode() + "|" + databaseError.getMessage() + "|" + databaseError.getDetails()));
			}
		});
	}

	@Override
	public String getFirebaseIdToken()
	{
		// May return null while the token has not yet been generated.
		return FirebaseInstanceId.getInstance().getToken();
	}
}
