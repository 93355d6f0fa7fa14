/*
 * Aggregates game listing data: senior and standard GameApp lists with a tip string each, an icon
 * archive reference, overnight price bounds and flag, banner ads and desk groups of apps. One
 * nested field carries Gson's SerializedName, and Gson otherwise maps JSON keys to field names
 * exactly as written, including the capitalised ones. The outer class and every nested type
 * implement Serializable, because serializing the whole graph needs each referenced object to be
 * serializable too.
 */
package com.bramenex.mobilecircle.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏数据列表
 */
public class GameDateList implements Serializable {
	/**
	 * Both overnight price fields are public while the rest are private, so they can be read and
	 * written directly as well as through the accessors below.
	 */
	public int OverNightLowPrice;
	public int OverNightHighPrice;
	/**
	 * IsOverNight is an int rather than a boolean, and this class gives its values no meaning.
	 */
	private int IsOverNight;
	private List<GameApp> SeniorGame;
	private List<GameApp> StandardGame;
	private String IconZip;
	private String StandardTips;
	private String SeniorTips;
	private List<Banner> AdList;
	/**
	 * MobanShortCutList holds a single DeskListBean, while DeskList holds a list of the same type.
	 */
	private DeskListBean MobanShortCutList;
	private List<DeskListBean> DeskList;

	public List<Banner> getAdList() {
		return AdList;
	}


	public List<DeskListBean> getDeskList() {
		return DeskList;
	}

	public String getIconZip() {
		return IconZip;
	}

	public int getIsOverNight() {
		return IsOverNight;
	}

	public DeskListBean getMobanShortCutList() {
		return MobanShortCutList;
	}

	public int getOverNightHighPrice() { return OverNightHighPrice; }

	public int getOverNightLowPrice() { return OverNightLowPrice; }

	public List<GameApp> getSeniorGame() {
		return SeniorGame;
	}

	public String getSeniorTips() {
		return SeniorTips;
	}

	public List<GameApp> getStandardGame() {
		return StandardGame;
	}

	public String getStandardTips() {
		return StandardTips;
	}

	public void setAdList(List<Banner> AdList) {
		this.AdList = AdList;
	}

	public void setDeskList(List<DeskListBean> DeskList) {
		this.DeskList = DeskList;
	}

	public void setIconZip(String IconZip) {
		this.IconZip = IconZip;
	}

	public void setIsOverNight(int IsOverNight) {
		this.IsOverNight = IsOverNight;
	}

	public void setMobanShortCutList(DeskListBean MobanShortCutList) {
		this.MobanShortCutList = MobanShortCutList;
	}

	public void setOverNightHighPrice(int overNightHighPrice) { OverNightHighPrice = overNightHighPrice; }

	public void setOverNightLowPrice(int overNightLowPrice) { OverNightLowPrice = overNightLowPrice; }

	public void setSeniorGame(List<GameApp> SeniorGame) {
		this.SeniorGame = SeniorGame;
	}

	public void setSeniorTips(String SeniorTips) {
		this.SeniorTips = SeniorTips;
	}

	public void setStandardGame(List<GameApp> StandardGame) {
		this.StandardGame = StandardGame;
	}

	public void setStandardTips(String StandardTips) {
		this.StandardTips = StandardTips;
	}

	/**
	 * Banner fields are public and also have getters and setters; DownloadNum is an int while the
	 * comparable AppListBean count, downcount, is a String.
	 */
	public static class Banner implements Serializable {
		public String Url;
		public String Memo;
		public String Iconurl;
		public int DownloadNum;
		public String Name;

		public int getDownloadNum() {
			return DownloadNum;
		}

		public String getIconurl() {
			return Iconurl;
		}

		public String getMemo() {
			return Memo;
		}

		public String getName() {
			return Name;
		}

		public String getUrl() {
			return Url;
		}

		public void setDownloadNum(int DownloadNum) {
			this.DownloadNum = DownloadNum;
		}

		public void setIconurl(String Iconurl) {
			this.Iconurl = Iconurl;
		}

		public void setMemo(String memo) {
			Memo = memo;
		}

		public void setName(String name) {
			Name = name;
		}

		public void setUrl(String url) {
			Url = url;
		}
	}

	/**
	 * AppList stays null until set, since no default list is created, so callers iterating it must
	 * handle null.
	 */
	public static class DeskListBean implements Serializable {
		private String Code;
		private String Url;
		private String Title;
		private List<AppListBean> AppList;

		public List<AppListBean> getAppList() {
			return AppList;
		}

		public String getCode() {
			return Code;
		}

		public String getTitle() {
			return Title;
		}

		public String getUrl() {
			return Url;
		}

		public void setAppList(List<AppListBean> AppList) {
			this.AppList = AppList;
		}

		public void setCode(String Code) {
			this.Code = Code;
		}

		public void setTitle(String Title) {
			this.Title = Title;
		}

		public void setUrl(String Url) {
			this.Url = Url;
		}

		/**
		 * Serializable as well, since serializing a DeskListBean with a non-null AppList writes
		 * each element and fails on any element that is not serializable.
		 */
		public static class AppListBean implements Serializable {

			private String banner;
			private String detail;
			private String downcount;
			private String icon;
			private int id;
			private String size;
			/**
			 * package is a Java keyword, so the field is named packageX and the annotation maps
			 * the JSON key package onto it.
			 */
			@SerializedName("package")
			private String packageX;
			/**
			 * SpecialImg is capitalised unlike its siblings; Gson matches field names exactly, so
			 * the incoming key must be spelled the same way.
			 */
			private String SpecialImg;
			private String url;
			private String name;
			private String tips;

			/**
			 * Declaring the three-argument constructor removes Java's implicit default, so this
			 * one keeps plain new AppListBean() available.
			 */
			public AppListBean() {
			}

			/**
			 * Builds a partial entry with only id, name and icon; every other field, all Strings,
			 * stays null.
			 */
			public AppListBean(int id, String name, String icon) {
				this.id = id;
				this.name = name;
				this.icon = icon;
			}

			public String getBanner() {
				return banner;
			}

			public String getDetail() {
				return detail;
			}

			public String getDowncount() {
				return downcount;
			}

			public String getIcon() {
				return icon;
			}

			public int getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getPackageX() {
				return packageX;
			}

			public String getSize() {
				return size;
			}

			public String getSpecialImg() {
				return SpecialImg;
			}

			public String getTips() {
				return tips;
			}

			public String getUrl() {
				return url;
			}

			public void setBanner(String banner) {
				this.banner = banner;
			}

			public void setDetail(String detail) {
				this.detail = detail;
			}

			public void setDowncount(String downcount) {
				this.downcount = downcount;
			}

			public void setIcon(String icon) {
				this.icon = icon;
			}

			public void setId(int id) {
				this.id = id;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setPackageX(String packageX) {
				this.packageX = packageX;
			}

			public void setSize(String size) {
				this.size = size;
			}

			public void setSpecialImg(String specialImg) {
				SpecialImg = specialImg;
			}

			public void setTips(String tips) {
				this.tips = tips;
			}

			public void setUrl(String url) {
				this.url = url;
			}
		}
	}
}
