/*
 * Shows up to four contacts in a tile and places a call when one is tapped. bind stores the item's
 * contact list in a field and fills each slot with a photo or a drawn initials badge, plus the
 * name. onClick reads that same list, matching the tapped view's slot index to the contact index,
 * so it follows the latest bind. Each call also closes the panel.
 */
package com.belvonex.controlcenter.service.tiles.viewholder;

import com.tenstudio.launcher.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.belvonex.controlcenter.ColorResources;
import com.belvonex.controlcenter.StringIds;
import com.belvonex.controlcenter.service.tiles.ContactsItem;
import com.belvonex.controlcenter.service.tiles.TileController;
import com.belvonex.controlcenter.service.tiles.model.Contact;
import com.belvonex.controlcenter.views.ImageViewWithText;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class ContactsViewHolder extends TileViewHolder<ContactsItem> implements View.OnClickListener {

    /**
     * Slot i shows contacts.get(i), and onClick relies on this order.
     */
    private ImageViewWithText[] contactViews;
    private ArrayList<Contact> contacts;
    private final View noContactsView;

    public ContactsViewHolder(TileController controller, View itemView) {
        super(controller, itemView);
        noContactsView = findView(R.id.no_contacts_text);
        contactViews = new ImageViewWithText[]{
                findView(R.id.vh_left_contact_1),
                findView(R.id.vh_left_contact_2),
                findView(R.id.vh_left_contact_3),
                findView(R.id.vh_left_contact_4)};
    }

    /**
     * Takes the first letter of each of the first two space-separated words, or of the whole name
     * when it has one word, and upper-cases the result. For example, "ada lovelace" gives "AL" and
     * "Cher" gives "C". The name must be non-empty.
     */
    private String initials(String name) {
        String ret;
        String[] names = name.split(" ");
        if (names.length >= 2) {
            ret = "" + names[0].charAt(0);
            ret += names[1].charAt(0);
        } else {
            ret = "" + name.charAt(0);
        }
        return ret.toUpperCase();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < contactViews.length; i++) {
            if (contactViews[i] == v) {
                // Only slots that got a listener in bind can match, and all of those have i below
                // contacts.size(), so this get stays in range.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + contacts.get(i).phoneNumber));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getContext().startActivity(intent);
                } catch (SecurityException ex) {
                    Toast.makeText(getContext(), getContext().getString(StringIds.app_name) + ": grant call permission to enable one click calls.", Toast.LENGTH_SHORT).show();
                    intent.setAction(Intent.ACTION_DIAL);
                    getContext().startActivity(intent);
                }

                controller.panel.close();
            }
        }
    }

    @Override
    public void bind(ContactsItem data) {
        contacts = data.getData();
        // Only the message is toggled here. The slot loop below runs either way, so with no
        // contacts every slot is cleared.
        if (contacts.size() == 0) {
            noContactsView.setVisibility(View.VISIBLE);
        } else {
            noContactsView.setVisibility(View.GONE);
        }
            for (int i = 0; i < contactViews.length; i++) {
                ImageViewWithText v = contactViews[i];
                if (i >= contacts.size()) {
                    // Empty the slot a previous contact may have filled
                    v.setOnClickListener(null);
                    v.setImageDrawable(null);
                    v.setImageText("");
                    continue;
                }
                v.setOnClickListener(this);

                // A stored photo URI takes precedence; otherwise an initials badge is drawn from
                // the name.
                if (contacts.get(i).photoUri != null) {
                    v.setImageUri(Uri.parse(contacts.get(i).photoUri));
                } else {
                    v.setImageDrawable(createInitialsDrawable(contacts.get(i).name));
                }

                v.setImageText(contacts.get(i).name);
            }
    }

    /**
     * Draws a square bitmap sized by contacts_icon_size. A circle fills it with a vertical
     * light-to-dark gradient, and the initials are drawn in white at half the bitmap height. For a
     * 96 px size the text is 48 px and the circle has centre (48, 48) and radius 48.
     */
    public BitmapDrawable createInitialsDrawable(String letter) {
        letter = initials(letter);
        int dimension = itemView.getResources().getDimensionPixelSize(R.dimen.contacts_icon_size);

        Bitmap myBitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        Paint myPaint = new Paint();
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(Color.WHITE);
        myPaint.setTextSize(myBitmap.getHeight() * 0.5f);
        myPaint.setAntiAlias(true);

        Rect bounds = new Rect();
        myPaint.getTextBounds(letter, 0, letter.length(), bounds);

        Paint myPaint2 = new Paint();
        myPaint2.setColor(Color.BLACK);
        myPaint2.setStrokeWidth(1);
        myPaint2.setStyle(Paint.Style.FILL_AND_STROKE);
        myPaint2.setAntiAlias(true);

        myPaint2.setShader(new LinearGradient(0, 0, 0, myBitmap.getHeight(), ContextCompat.getColor(getContext(), ColorResources.contact_light), ContextCompat.getColor(itemView.getContext(), ColorResources.contact_dark), Shader.TileMode.CLAMP));

        Canvas myCanvas = new Canvas(myBitmap);
        myCanvas.drawCircle((myBitmap.getWidth()) / 2, (myBitmap.getHeight()) / 2, (myBitmap.getHeight()) / 2, myPaint2);
        // The x position subtracts half the measured text width and the baseline adds half its
        // height, which centres the glyph box on the bitmap centre.
        myCanvas.drawText(letter, (myBitmap.getWidth()) / 2 - bounds.width() / 2, (myBitmap.getHeight()) / 2 + (bounds.height()) / 2, myPaint);

        return new BitmapDrawable(itemView.getResources(), myBitmap);
    }

}
