package com.quatelor.train.app.activity.util;

import com.quatelor.train.app.pojo.LoginItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改手机号的表单: the new phone number with its 获取验证码 button (type "0"), then the code
 * (type "1"), as LoginRecyclerAdapter renders them.
 */
public class LoginType implements MyType {

	@Override
	public List<LoginItem> selfType() {
		List<LoginItem> items = new ArrayList<LoginItem>();
		LoginItem phone = new LoginItem();
		phone.setType("0");
		items.add(phone);
		LoginItem code = new LoginItem();
		code.setType("1");
		items.add(code);
		return items;
	}
}
