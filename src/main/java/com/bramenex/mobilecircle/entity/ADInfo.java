/*
 * Holds a response with an int Success code, a Message and a list of DataBean entries, each naming
 * an app with a picture URL and an APK URL. All members are plain accessors with no validation, so
 * Data stays null until it is set.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class ADInfo {
      private List<DataBean> Data;
        private String Message;
        private int Success;

        public List<DataBean> getData() {
            return Data;
        }

        public String getMessage() {
            return Message;
        }

        public int getSuccess() {
            return Success;
        }

        public void setData(List<DataBean> Data) {
            this.Data = Data;
        }

        public void setMessage(String Message) {
            this.Message = Message;
        }

        public void setSuccess(int Success) {
            this.Success = Success;
        }
	/**
	 * Static nested, so entries can be built without an ADInfo instance. Its three strings are
	 * independent of each other.
	 */
	public static class DataBean {

		private String ApkUrl;
		private String AppName;
		private String PicUrl;

		public String getApkUrl() {
			return ApkUrl;
		}

		public String getAppName() {
			return AppName;
		}

		public String getPicUrl() {
			return PicUrl;
		}

		public void setApkUrl(String ApkUrl) {
			this.ApkUrl = ApkUrl;
		}

		public void setAppName(String AppName) {
			this.AppName = AppName;
		}

		public void setPicUrl(String PicUrl) {
			this.PicUrl = PicUrl;
		}
	}
}
