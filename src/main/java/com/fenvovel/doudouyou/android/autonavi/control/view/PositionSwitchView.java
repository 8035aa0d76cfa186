/*
 * Inflates a panel with a location checkbox, starts it checked, and reports each change of the box
 * to the host through IUploadShow.setLocationFlag, so the host must implement that interface.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenvovel.doudouyou.android.autonavi.AbstractCommonActivity;
import com.fenvovel.doudouyou.android.autonavi.R;
import com.fenvovel.doudouyou.android.autonavi.appinterface.IUploadShow;

	public class PositionSwitchView extends CustomerView { 

	    private LayoutInflater mLaoutInflater = null;
	    private CheckBox checkBtn = null;
	    
		public PositionSwitchView(AbstractCommonActivity context){
			mParent = context;
			init();
		}
		
		private void init()
		{
			mLaoutInflater = (LayoutInflater)mParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mExpView = mLaoutInflater.inflate(R.layout.bind_position, null);
			checkBtn = (CheckBox)mExpView.findViewById(R.id.position_chk);
			
			// The box is checked before the listener is attached, and setPositionState(true) below
			// does not change that state, so building the panel never calls setLocationFlag.
			checkBtn.setChecked(true);
			checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					((IUploadShow)mParent).setLocationFlag(isChecked);
					
				}
			});
			setPositionState(true);
		}

		public void setPositionState(boolean bEnable)
		{
			// Called with a state different from the current one, this fires the listener and so
			// also updates the host's flag.
			checkBtn.setChecked(bEnable);
		}
		
		public interface PositionSwitchCallback
		{
			
		}
	}
