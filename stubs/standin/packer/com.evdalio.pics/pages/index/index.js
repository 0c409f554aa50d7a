// The album: the pictures in common/diy/ as {name, w, h}, put in by the packer.
export default {
  data: {
    pictures: #{{REPLACE_KEY}}
  }
}
