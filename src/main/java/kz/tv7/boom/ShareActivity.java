/*
 * Shows a screen for sharing to one social network, picked by the "type" extra, with the share
 * data coming from the "info" extra as a serialized ShareInfoModel. The share button calls the
 * AbstractShareActivity method for that network. For the Twitter type, sharing starts as soon as
 * the screen is created.
 */
package kz.tv7.boom;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import kz.tv7.boom.models.LoginModel;
import kz.tv7.boom.models.ShareInfoModel;

public class ShareActivity extends AbstractShareActivity {
	private TextView	m_socialNetworkName;
	private EditText	m_editText;
	private Button		m_buttonShare;
	
	/**
	 * One of the LoginModel.LOGIN_TYPE_ constants; it picks both the title and the share method.
	 */
	private int 		m_type;
	
	private ShareInfoModel m_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        
      // Both extras are needed: if either is missing, the result is set to cancelled and the
      // activity is closed.
      Bundle bundle = getIntent().getExtras();  
      if (bundle!=null && bundle.containsKey("type"))
      	m_type = bundle.getInt("type");
      else {
  		this.setResult(RESULT_CANCELED);
  		finish();
      }
      m_info = new ShareInfoModel();
      if (bundle!=null && bundle.containsKey("info")) {
    	  String stringShareInfoModel = bundle.getString("info");
    	  m_info.deserialize(stringShareInfoModel);
      } else {
    	this.setResult(RESULT_CANCELED);
  		finish();
      }  
              
      m_socialNetworkName = (TextView)findViewById(R.id.socialNetworkName);
      m_editText = (EditText)findViewById(R.id.editText);
      m_buttonShare = (Button)findViewById(R.id.buttonShare);
      
      m_socialNetworkName.setText( getSocialNetworkName() );
      m_buttonShare.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			doShare();
		}
	});
      
      // Twitter sharing starts right away
      if (m_type == LoginModel.LOGIN_TYPE_TW)
    	  socialShareTW(m_info);
	}
	
	/**
	 * A type not matched here leaves the button with no effect.
	 */
	private void doShare() {
		switch (m_type) {		
		case LoginModel.LOGIN_TYPE_FB:
			socialShareFB(m_info);
			break;
		case LoginModel.LOGIN_TYPE_VK:
			socialShareVK(m_info);
			break;
		case LoginModel.LOGIN_TYPE_TW:
			socialShareTW(m_info);
			break;
		case LoginModel.LOGIN_TYPE_MM:
			socialShareMM(m_info);
			break;
		}
	}
	
	/**
	 * Returns the title shown above the text, or an empty string for an unknown type.
	 */
	private String getSocialNetworkName() {
		String name = "";
		switch (m_type) {		
			case LoginModel.LOGIN_TYPE_FB:
				name = getString(R.string.share_title_before_send_fb);
				break;
			case LoginModel.LOGIN_TYPE_VK:
				name = getString(R.string.share_title_before_send_vk);
				break;
			case LoginModel.LOGIN_TYPE_TW:
				name = getString(R.string.share_title_before_send_tw);
				break;
			case LoginModel.LOGIN_TYPE_MM:
				name = getString(R.string.share_title_before_send_mm);
				break;
	    }
		return name;
	}
}
