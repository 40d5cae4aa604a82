package lu.jalvinor.phone.bean;

parcelable VideoBean;
