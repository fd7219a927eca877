package com.caldano.pagersnappyrecyclerview.ui.view;

import android.content.ClipData;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;

import com.caldano.pagersnappyrecyclerview.appmanager.AppManager;
import com.caldano.pagersnappyrecyclerview.appmanager.database.IconOrderDatabase;
import com.caldano.pagersnappyrecyclerview.recycler.EditModeManager;
import com.caldano.pagersnappyrecyclerview.recycler.PagingRecyclerView;
import com.caldano.pagersnappyrecyclerview.recycler.RecyclerGridParams;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.FolderData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconData;
import com.caldano.pagersnappyrecyclerview.recycler.adapter.IconDragAdapter;
import com.caldano.pagersnappyrecyclerview.touch.DirectionTimer;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic app folder, displayed above launcher pages with blurry background.
 *
 * Used for both creating new folders and showing existing ones.
 */
public class FolderManager implements View.OnDragListener, DirectionTimer.TimedDirectionCallback {
	private static final String TAG = FolderManager.class.getSimpleName();
	/** Folder view under layAppsWithFolders */
	private View folderContainer;
	/** Gaussian blur with solid color on top */
	private RealtimeBlurView backgroundDim;
	/** Listeners notified whenever a folder is opened or closed. */
	private final android.support.v4.util.ArraySet<FolderStateListener> folderStateListeners = new android.support.v4.util.ArraySet<>();

	/**
	 * Inflated into layFolderContainer and hidden by default, when clicking an app/folder,
	 * it plays "scale-in" animation when showing the folder.
	 */
	View folderFloat;

	/** White folder body, apply visual design here */
	private final View folderBackground;
	/** Folder name */
	private EditText folderTitle;
	private PagingRecyclerView folderRecycler;
	private RecyclerGridParams gridParams;
	private IconDragAdapter folderAdapter;

	private final EnteredCheckDragListener enteredCheckListener = new EnteredCheckDragListener();

	/**
	 * No tag is added here, because whenever drag is returned into folder, everything is handled by this folder.
	 */
	private final FolderDragHost folderDragHost = new FolderDragHost();

	private EditModeManager dragController;
	private IconOrderDatabase folderStore;

	/** Current folder of which adapter has data */
	private long folderId = -3;
	private FolderStateListener folderListener;

	/**
	 * Used to make sure only one folder can open/close at a time.
	 * If a new folder request happens in meantime, it might fuck up existing folder.
	 */
	boolean isOpening = false;
	/**
	 * Whenever filling this variable (or attempt to), check this. If it is true, user either
	 * closes the folder, or uninstalls an app that is inside this folder.
	 */
	boolean isClosing = false;
	/**
	 * When closing folder with {@link this#hideFolderAndClip(boolean)}, we may need to handle
	 * clip data, because the dismissal wasn't initiated by user clicking on background.
	 */
	private boolean pendingClipData = false;

	private float anchorX;
	private float anchorY;

	/**
	 * onDirection() closes the folder when this timer fires. Drag callbacks start and cancel it.
	 */
	private DirectionTimer directionTimer = new DirectionTimer(this, 800, false, false);

	public FolderManager(View rootView) {
		this.folderContainer = rootView.findViewById(R.id.layFolderContainer);
		this.backgroundDim = rootView.findViewById(R.id.folderBackgroundDim);
		this.folderFloat = rootView.findViewById(R.id.folderFloat);
		this.folderBackground = rootView.findViewById(R.id.folderBackground);
		this.folderTitle = rootView.findViewById(R.id.folderTitle);
		this.folderRecycler = rootView.findViewById(R.id.folderRecyclerView);

		gridParams = RecyclerGridParams.fromResource(rootView.getContext(), R.array.app_folder_params);
		// don't need a height, because folder has a fixed size
		folderRecycler.setupGrid(gridParams);

		// Set on the dim view so that dragging an icon out over the background can start the close
		// timer.
		this.backgroundDim.setOnDragListener(this);
		updateBackgroundColor();

		this.backgroundDim.setOnClickListener(new FolderBackgroundClickListener(this));
		this.folderTitle.setOnEditorActionListener(new FolderTitleEditorActionListener(this));
		// Disabled until a folder opens, so the hidden container does not block touches.
		folderContainer.setEnabled(false);

		// Initialize this always so we can take clip data instantly
		folderAdapter = new IconDragAdapter(folderContainer.getContext(), gridParams,
				1,
				// the "host" will be all the shenanigans regarding returning/saving the folder's contents
				folderDragHost);
		folderAdapter.setFolderName("F");
		folderRecycler.setAdapter(folderAdapter);
		folderRecycler.setOnDragListener(enteredCheckListener);
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
			// Only icon drags are accepted at start. Other drags get no further events here.
			return IconData.isIconDrag(event);
		}
		if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
			// The timer starts only when the recycler last reported the drag as inside.
			if (enteredCheckListener.isDragInside) {
				directionTimer.updateDirection(2);
			}
		}
		if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
			// stop the timer; the icon drag handles the rest in onDragExited()
			directionTimer.cancel();
		}
		// return false no matter what and let icon drag handle shit.
		return false;
	}

	@Override
	public String toString() {
		return FolderManager.class.getSimpleName();
	}

	private class FolderDragHost implements EditModeManager.Drag.DragHost {
		// NO tag here, because this way when we return into folder, everything is handled by it

		@Override
		public void stealReturnHost(EditModeManager.Drag.DragHost returnHost) {
			folderAdapter.stealReturnHost(returnHost);
		}

		@Override
		public void onDragEntered() {
			directionTimer.cancel();
			folderAdapter.onDragEntered();
		}

		@Override
		public void onDragMoved(final float dragX, final float dragY) {
			folderAdapter.onDragMoved(dragX, dragY);
		}

		@Override
		public void onDragExited() {
			directionTimer.updateDirection(2);
			folderAdapter.onDragExited();
		}

		@Override
		public void onDragEnded() {
			stopDirectionTimer();
			folderAdapter.onDragEnded();
		}

		@Override
		public boolean acceptDrop(IconData clipData, DragEvent dragEvent) {
			// Drops are refused while no folder is loaded or while it is closing.
			return isFolderOpen() && folderAdapter.acceptDrop(clipData, dragEvent);
		}

		@Override
		public boolean onDrop(IconData clipData, DragEvent dragEvent) {
			return folderAdapter.onDrop(clipData, dragEvent);
		}

		@Override
		public String toString() {
			return "DragHost for " + folderAdapter;
		}
	}

	/** Whether a folder is open and not currently closing. */
	public boolean isFolderOpen() {
		// This is also true during the open animation. It turns false as soon as closing starts,
		// before the close animation ends.
		return folderId > -1 && !isClosing;
	}

	/** Picks the folder background color matching the current theme setting. */
	public void updateBackgroundColor() {
		if (AppPreferences.getLauncherStyle(backgroundDim.getContext()) == 1) {
			folderBackground.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(backgroundDim.getContext(), R.color.dimDark));
		} else {
			folderBackground.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(backgroundDim.getContext(), R.color.default_overlay_color));
		}
	}

	/**
	 * Instead of spoofing pager shit, we just give the folder manager it's own width
	 * @param width
	 */
	public void setFolderWidth(int width) {
		folderContainer.getLayoutParams().width = width;
	}

	public void changeRecyclerSize(int parentWidth, int parentHeight) {
		// Per-cell sizes are multiplied by the grid. For example, 4 columns of 200 px give a width
		// of 800.
		Log.e(TAG, "changeRecyclerSize: " + gridParams.getRows());
		// reverse the fucking calculations what did we all do
		folderRecycler.getLayoutParams().width = (gridParams.getColumns() * parentWidth);
		folderRecycler.getLayoutParams().height = (gridParams.getRows() * parentHeight);
	}

	/** Tracks whether a drag is currently inside the folder recycler. */
	private class EnteredCheckDragListener implements View.OnDragListener {

		boolean isDragInside = false;

		@Override
		public boolean onDrag(View v, DragEvent event) {
			if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
				// will first be ENTERED and then EXITED if leaving while holding
				isDragInside = true;
			}

			if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
				isDragInside = false;
			}
			return folderRecycler.dispatchDrag(v, event);
		}
	}


	/**
	 * Hands the shared view pool and managers to the folder's recycler and adapter.
	 * @param pool
	 * @param iconManager
	 * @param dragController
	 */
	public void setManagers(RecyclerView.RecycledViewPool pool, AppManager iconManager, EditModeManager dragController) {
		// This must be called before any folder opens. folderStore and dragController are null
		// until then.
		this.dragController = dragController;
		folderRecycler.setRecycledViewPool(pool);
		folderAdapter.setManagers(iconManager, dragController, null);
		this.folderStore = iconManager.getDatabase();
	}

	public void addListener(FolderStateListener listener) {
		folderStateListeners.add(listener);
	}

	private void stopDirectionTimer() {
		directionTimer.cancel();
	}

	/**
	 * Create a folder container for the given app and open it.
	 * @param data
	 * 		App to create the folder for.
	 * @param point Point to to start animation at
	 */
	public void showFolder(AppData data, PointF point) {
		// This is checked before the container is created, so a refused request leaves no new
		// container in the database.
		if (isOpening || isClosing) {
			return;
		}
		long createdId = folderStore.createContainer(data.getItemId());
		// Ids of -3 or lower mean creation failed, matching the "no folder" value.
		if (createdId <= -3) {
			Log.e(TAG, "showFolder: FAILED TO CREATE FOLDER FOR " + data.getItemId());
			return;
		}
		openFolder(createdId, point.x, point.y);
	}

	/**
	 * Open an existing folder.
	 * @param data
	 * @param point
	 */
	public void showFolder(FolderData data, PointF point) {
		openFolder(data.getItemId(), point.x, point.y);
	}

	/**
	 * Runs once folderFloat has been laid out, so the open animation can use its size.
	 */
	private static class OpenFolderPositionRunnable implements Runnable {
		final FolderManager manager;
		final float x;
		final float y;

		OpenFolderPositionRunnable(FolderManager manager, float x, float y) {
			this.manager = manager;
			this.x = x;
			this.y = y;
		}

		@Override
		public void run() {
			manager.folderFloat.setVisibility(View.VISIBLE);
			manager.playOpenAnimation(x, y);
		}
	}

	private static class ShowFolderEndAction implements Runnable {
		final FolderManager manager;

		ShowFolderEndAction(FolderManager manager) {
			this.manager = manager;
		}

		@Override
		public void run() {
			manager.isOpening = false;
		}
	}

	private static class HideFolderEndAction implements Runnable {
		final FolderManager manager;

		HideFolderEndAction(FolderManager manager) {
			this.manager = manager;
		}

		@Override
		public void run() {
			manager.closeFolder();
		}
	}

	private void playOpenAnimation(float x, float y) {
		// These coordinates centre folderFloat on the tap. For example, a 600 px wide folder
		// tapped at x = 100 gives anchorX = -200. Animating translation to 0 then moves it back to
		// its laid-out place while scaling up.
		anchorX = x - folderFloat.getWidth() / 2;
		anchorY = y - folderFloat.getHeight() / 2;
		folderFloat.setScaleX(0);
		folderFloat.setScaleY(0);
		folderFloat.setAlpha(1F);
		folderFloat.setX(anchorX);
		folderFloat.setY(anchorY);
		folderFloat.animate()
				.withEndAction(new ShowFolderEndAction(this))
				.scaleX(1F)
				.scaleY(1F)
				.setDuration(250L)
				.translationX(0F)
				.translationY(0F)
				.setInterpolator(new OvershootInterpolator());
		// also, do NOT i repeat do NOT, let folder open twice. Just don't. It's gonna block animation stuff.
		isOpening = true;
	}

	/**
	 * Open folder and set contents of folderRecyclerView.
	 * @param id
	 * 		Id of the folder whose contents are loaded from the database.
	 */
	private void openFolder(long id, float clickX, float clickY) {
		// This repeats the guard because the FolderData overload calls in directly.
		if (isOpening || isClosing) {
			return;
		}

		FolderData.FolderDataStatic data = folderStore.getFolderData(id);
		folderAdapter.updateItems(data.getChildrenByPosition(), id);
		folderTitle.setText(data.getTitle());
		folderId = id;

		folderContainer.setVisibility(View.VISIBLE);
		// enable background, so folder will block touch from folderRecyclerView/pager
		folderContainer.setEnabled(true);
		folderContainer.setTranslationY(0);

		backgroundDim.setAlpha(0);
		backgroundDim.setBlurEnabled(true);
		backgroundDim.animate().setDuration(250).alpha(1);

		folderTitle.setAlpha(0);
		folderTitle.animate().setDuration(250).alpha(1);

		List<IconData> dataOut = data.getPreviewItems();
		for (FolderStateListener listener : folderStateListeners) {
			// Every listener is asked. If several return true, the last one keeps the result.
			if (listener.onFolderOpened(id, data.getTitle(), dataOut)) {
				folderListener = listener;
			}
		}
		// now allow drag host to take over drag if needed!
		dragController.drag.setReturnHost(folderDragHost);
		// Width 0 means folderFloat is not laid out yet, and the anchor maths would use a zero
		// size. It stays invisible until the posted runnable plays the animation.
		if (folderFloat.getWidth() == 0) {
			// not laid out yet, so position it after the next layout pass
			folderFloat.setVisibility(View.INVISIBLE);
			folderFloat.post(new OpenFolderPositionRunnable(this, clickX, clickY));
		} else {
			playOpenAnimation(clickX, clickY);
		}
	}

	private void hideFolderAndClip(boolean pendingReturn) {
		// A second close request during the animation is ignored. closeFolder() runs once, from
		// the end action.
		if (isClosing) {
			return;
		}
		PointF point = null;
		// Every listener is queried, but only the first non-null anchor is used.
		for (FolderStateListener listener : folderStateListeners) {
			final PointF anchor = listener.getFolderAnchor(folderId);
			if (point == null) {
				point = anchor;
			}
		}
		if (point == null) {
			Log.w(TAG, "hideFolder: no listener returned a valid point while closing the folder");
			point = new PointF(folderContainer.getWidth() / 2, folderContainer.getHeight() / 2);
		}
		anchorX = point.x - folderFloat.getWidth() / 2;
		anchorY = point.y - folderFloat.getHeight() / 2;
		folderFloat.animate()
				.scaleX(0.15F)
				.scaleY(0.15F)
				.alpha(0F)
				.x(anchorX)
				.y(anchorY)
				.setInterpolator(new android.support.v4.view.animation.FastOutLinearInInterpolator())
				.setDuration(250L)
				.withEndAction(new HideFolderEndAction(this));

		backgroundDim.animate().setDuration(250).alpha(0);
		folderTitle.animate().setDuration(250).alpha(0);
		isClosing = true;
		// closeFolder() reads this flag to decide whether to skip saving.
		pendingClipData = pendingReturn;
	}

	/**
	 * Folder is closed => hide ui, notify listener of the closure, and nullify references to it.
	 * However, we don't know if the result should also be sent, and that's why there's {@link this#pendingClipData}
	 */
	final void closeFolder() {
		// When the close came from an uninstall, the contents are not saved.
		if (pendingClipData) {
			if (folderListener != null) {
				Log.e(TAG, "onFolderClosed: this used to send clipdata to " + folderListener);
			}
		} else {
			// This must run before folderId and the title are reset below, because saving and
			// notifying use both.
			saveAndNotifyListeners(folderAdapter.getItems());
		}

		pendingClipData = false;
		isClosing = false;

		folderContainer.setVisibility(View.GONE);
		// don't allow background to block screen
		folderContainer.setEnabled(false);
		folderContainer.setTranslationY(folderContainer.getHeight());
		folderAdapter.clearHover();
		// The adapter is emptied with the same -3 "no folder" id.
		folderAdapter.updateItems(null, -3);
		folderRecycler.resetPaging();
		folderListener = null;
		this.folderTitle.setText("");
		this.folderId = -3L;
	}

	private void saveAndNotifyListeners(List<IconData> data) {
		List<IconData> contents = new ArrayList<>();
		// Fill entries are left out of the count and of what listeners receive.
		for (int i = 0; i < data.size(); i++) {
			if (!data.get(i).isFill()) {
				contents.add(data.get(i));
			}
		}
		// For example, three slots with one fill leave two icons, which is enough to keep the
		// folder.
		if (contents.size() < 2) {
			// fewer than two real icons left, so the folder container is removed
			if (!folderStore.destroyContainer(folderId)) {
				Log.e(TAG, "saveFolderAndNotifyListener: Failed to destroy container " + folderId);
			} else {
				Log.d(TAG, "saveFolderAndNotifyListener: destroyed container " + folderId);
			}
		} else if (folderId > -3L){
			final String title = folderTitle.getText().toString();
			// The full list is stored here, including fill entries, not just the counted icons.
			folderStore.saveContainersContent(folderId, data, title);
		}
		for (FolderStateListener listener : folderStateListeners) {
			// Listeners are told even when the container was destroyed. They receive the filtered
			// icons.
			listener.onFolderClosed(folderId, folderTitle.getText().toString(), contents, null);
		}

	}

	/** Common folder stuff, for when folder may be opened for different reasons */
	public interface FolderStateListener {

		/**
		 * User opened the folder.
		 *
		 * @param folderId
		 * 		Id of the opened folder
		 * @param title
		 * 		Folder title
		 * @param dataOut
		 * 		Icons to use in folder (and shown until folder is closed!)
		 * @return Whether this listener takes the folder's result
		 */
		boolean onFolderOpened(long folderId, final String title, final List<IconData> dataOut);

		/**
		 * Folder was closed with the given title and contents.
		 * @param folderId
		 * @param title
		 * @param dataIn
		 * @param drop
		 */
		void onFolderClosed(long folderId, String title, List<IconData> dataIn, ClipData drop);

		/**
		 * Get anchor for animating folder open/close from the icon that requested it.
		 * @param folderId
		 * @return
		 */
		PointF getFolderAnchor(long folderId);
	}

	public void hideFolder() {
		hideFolderAndClip(false);
	}

	/**
	 * Direction timer fired: close the folder.
	 */
	@Override
	public void onDirection(int direction) {
		hideFolder();
	}

	public void onAppsUninstalled(AppManager.UninstallPayload data) {
		for (FolderData.FolderDataStatic folder : data.getFolderRemovals()) {
			if (folder.getItemId() == this.folderId) {
				// The folder itself was removed, so it closes without saving. Updates to other
				// folders are skipped.
				hideFolderAndClip(true);
				return;
			}
		}
		for (FolderData.FolderDataStatic folder : data.getFolderUpdates()) {
			if (folder.getItemId() == this.folderId) {
				folderAdapter.onAppsUninstalled(data);
			}
		}
	}

	/**
	 * Passes newly installed apps on to the folder's adapter.
	 * @param addedApps
	 */
	public void onAppsUpdated(List<AppData.AppDataStatic> addedApps) {
		folderAdapter.onAppsUpdated(addedApps);
	}

}
